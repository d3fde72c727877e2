/*
 * Links a social provider to an existing account. Each link path first exchanges a provider
 * credential (a Google sign-in intent, an OAuth code or a Telegram payload) for a Firebase ID
 * token through AuthRepository. It then calls linkSocialAccount with that token, the caller's
 * preToken and the uppercase platform string from mediaType. authUrl supplies the provider login
 * URL to open beforehand. No state is kept between calls.
 */
package com.dormevia.app.core.auth

import android.content.Intent
import com.dormevia.app.feature.account.SocialPlatform
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Links a social provider to an existing DormeVia account via Firebase mediaType/platform.
 */
@Singleton
class SocialLinkService @Inject constructor(
    private val authRepository: AuthRepository,
    private val socialAuth: SocialAuthHelper,
) {
    suspend fun linkGoogle(data: Intent?, preToken: String): DormeViaUser {
        // getResult throws ApiException when sign-in failed, so a failed sign-in ends the call
        // here instead of going on with a null account.
        val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
        val googleIdToken = account.idToken ?: error("Missing Google idToken")
        val firebaseToken = authRepository.firebaseIdTokenFromGoogleIdToken(googleIdToken)
        return authRepository.linkSocialAccount(firebaseToken, preToken, mediaType(SocialPlatform.GOOGLE))
    }

    @Throws(IOException::class)
    suspend fun linkWithOAuthCode(provider: String, code: String, preToken: String): DormeViaUser {
        val firebaseToken = authRepository.firebaseIdTokenFromSocialCode(provider, code)
        // Any provider other than "twitter" or "discord" is linked as LINKEDIN, including an
        // unknown or misspelled name.
        val platform = when (provider) {
            "twitter" -> mediaType(SocialPlatform.TWITTER)
            "discord" -> mediaType(SocialPlatform.DISCORD)
            else -> mediaType(SocialPlatform.LINKEDIN)
        }
        return try {
            authRepository.linkSocialAccount(firebaseToken, preToken, platform)
        } catch (e: Exception) {
            // Only Twitter failures that match isTwitterAlreadyLinked become a readable
            // IOException; every other error is rethrown unchanged.
            if (provider == "twitter" && isTwitterAlreadyLinked(e)) {
                throw IOException("This X account is already linked to a DormeVia account.")
            }
            throw e
        }
    }

    suspend fun linkTelegram(payload: TelegramLoginService.AuthPayload, preToken: String): DormeViaUser {
        val firebaseToken = authRepository.firebaseIdTokenFromTelegram(payload)
        return authRepository.linkSocialAccount(firebaseToken, preToken, mediaType(SocialPlatform.TELEGRAM))
    }

    fun authUrl(platform: SocialPlatform): String? = when (platform) {
        SocialPlatform.LINKEDIN -> socialAuth.linkedInAuthUrl()
        SocialPlatform.TWITTER -> socialAuth.twitterAuthUrl("dormevia-ios-link")
        SocialPlatform.DISCORD -> socialAuth.discordAuthUrl()
        SocialPlatform.TELEGRAM -> {
            // runCatching turns any failure building the Telegram URL into null, the same result
            // Google gets.
            runCatching { TelegramLoginService.buildAuthUrl() }.getOrNull()
        }
        SocialPlatform.GOOGLE -> null
    }

    fun mediaType(platform: SocialPlatform): String = when (platform) {
        SocialPlatform.GOOGLE -> "GOOGLE"
        SocialPlatform.TWITTER -> "TWITTER"
        SocialPlatform.DISCORD -> "DISCORD"
        SocialPlatform.TELEGRAM -> "TELEGRAM"
        SocialPlatform.LINKEDIN -> "LINKEDIN"
    }

    /**
     * True when the message starts with "HTTP 500" and the text after the first colon is empty or
     * carries no non-empty "detail"/"message" JSON string. For example, "HTTP 500" gives true, and
     * "HTTP 500: {"detail":"boom"}" gives false.
     */
    private fun isTwitterAlreadyLinked(error: Exception): Boolean {
        val message = error.message ?: return false
        if (!message.startsWith("HTTP 500")) return false
        val body = message.substringAfter(':', "").trim()
        if (body.isEmpty()) return true
        val detail = Regex(""""(?:detail|message)"\s*:\s*"([^"]*)"""")
            .find(body)
            ?.groupValues
            ?.getOrNull(1)
            ?.trim()
            .orEmpty()
        return detail.isEmpty()
    }
}
