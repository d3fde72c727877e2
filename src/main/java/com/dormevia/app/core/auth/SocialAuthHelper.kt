/*
 * Builds OAuth authorization URLs for LinkedIn, Twitter and Discord and hands the code that comes
 * back to AuthRepository for exchange. Redirect URIs come from AppConfig; the LinkedIn and Twitter
 * ones go through urlQueryEncode, while Discord's is inserted as-is. The class holds no state
 * between calls.
 */
package com.dormevia.app.core.auth

import com.dormevia.app.core.config.AppConfig

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SocialAuthHelper @Inject constructor(
    private val authRepository: AuthRepository,
) {
    fun linkedInAuthUrl(): String {
        val cid = "YOUR_LINKEDIN_CLIENT_ID"
        val redirect = urlQueryEncode(AppConfig.linkedInOAuthRedirectURI)
        return "https://www.linkedin.com/oauth/v2/authorization?" +
            "response_type=code&client_id=$cid&redirect_uri=$redirect" +
            "&scope=openid%20profile%20email&state=exampleapp-android"
    }

    /**
     * The caller's state is inserted without encoding, so it must already be URL-safe.
     */
    fun twitterAuthUrl(state: String = "random-state"): String {
        val cid = AppConfig.getTwitterOAuthClientID()
        val redirect = urlQueryEncode(AppConfig.getTwitterOAuthRedirectURI())
        return "https://twitter.com/i/oauth2/authorize?response_type=code" +
            "&client_id=$cid&redirect_uri=$redirect&scope=tweet.read%20users.read" +
            "&state=$state&code_challenge=challenge&code_challenge_method=plain"
    }

    fun discordAuthUrl(): String {
        val cid = "YOUR_DISCORD_CLIENT_ID"
        // The Discord redirect URI is passed through without encoding.
        val redirect = AppConfig.discordOAuthRedirectURI
        return "https://discord.com/oauth2/authorize?client_id=$cid&response_type=code" +
            "&redirect_uri=$redirect&scope=email+guilds+identify"
    }

    /**
     * This forwards the call directly, so any exception from the repository propagates to the
     * caller.
     */
    suspend fun exchangeSocialCode(provider: String, code: String): LoginResult =
        authRepository.exchangeSocialCode(provider, code)
}
