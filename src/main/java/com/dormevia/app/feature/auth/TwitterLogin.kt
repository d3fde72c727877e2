/*
 * Runs a Twitter sign-in through an OAuth browser session, reads the callback's query parameters,
 * and trades the returned code for a login result that completeLogin applies. OAuth errors or a
 * missing code go to the error state with no exchange call, and a cancelled session reports
 * nothing. The finally block resets both loading states on every path.
 */
package com.dormevia.app.feature.auth

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dormevia.app.core.auth.OAuthSession
import com.dormevia.app.core.auth.SocialAuthHelper
import com.dormevia.app.core.state.AppState

internal suspend fun twitterLogin(
    viewModel: LoginViewModel,
    context: Context,
    socialAuth: SocialAuthHelper,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    appState: AppState,
    onAuthenticated: () -> Unit,
    isRootLogin: Boolean,
    onDismiss: () -> Unit,
    socialLoading: MutableState<SocialProvider?>,
) {
    try {
        val callback = viewModel.oauthSession.start(context, socialAuth.twitterAuthUrl())
        val oauthError = callback.getQueryParameter("error")
        if (!oauthError.isNullOrBlank()) {
            // Prefers the readable error_description and falls back to the raw error value when
            // the description is absent or blank.
            val description = callback.getQueryParameter("error_description").orEmpty().ifBlank { oauthError }
            error.value = description
            return
        }
        val code = callback.getQueryParameter("code").orEmpty()
        if (code.isBlank()) {
            error.value = "Twitter did not return an authorization code."
            return
        }
        // Loading is set only once a code exists, so the browser step itself is not shown as
        // loading.
        loading.value = true
        val result = socialAuth.exchangeSocialCode("twitter", code)
        completeLogin(
            appState = appState,
            onAuthenticated = onAuthenticated,
            isRootLogin = isRootLogin,
            onDismiss = onDismiss,
            result = result,
        )
        // Tracking runs only if completeLogin returns without throwing.
        viewModel.trackWalletLoginSuccess("twitter")
    } catch (_: OAuthSession.Cancelled) {
        // The user closed the sign-in page; nothing to report.
    } catch (e: Exception) {
        // Exchange and other failures surface their message; a null message leaves error null.
        error.value = e.message
    } finally {
        loading.value = false
        socialLoading.value = null
    }
}
