/*
 * Signs in with Google: the helper turns the activity result into an auth result, completeLogin
 * finishes the session, and the caller's Compose states show progress and errors.
 */
package com.dormevia.app.feature.auth

import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.auth.GoogleSignInHelper
import com.dormevia.app.core.state.AppState

internal suspend fun loginWithGoogle(
    viewModel: LoginViewModel,
    googleSignIn: GoogleSignInHelper,
    activityResult: androidx.activity.result.ActivityResult,
    authRepository: AuthRepository,
    socialLoading: MutableState<SocialProvider?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    appState: AppState,
    onAuthenticated: () -> Unit,
    isRootLogin: Boolean,
    onDismiss: () -> Unit,
) {
    // These are set before any suspending call so the Google button shows its spinner at once, and
    // clearing error drops a message left from an earlier attempt.
    socialLoading.value = SocialProvider.GOOGLE
    loading.value = true
    error.value = null
    try {
        viewModel.trackSocialLogin("google")
        val result =
            googleSignIn.handleResult(activityResult.data, authRepository)
        completeLogin(
            appState = appState,
            onAuthenticated = onAuthenticated,
            isRootLogin = isRootLogin,
            onDismiss = onDismiss,
            result = result,
        )
        viewModel.trackWalletLoginSuccess("google")
    } catch (e: Exception) {
        error.value = e.message
    } finally {
        // This runs on success and failure alike, so both busy flags always return to idle.
        loading.value = false
        socialLoading.value = null
    }
}
