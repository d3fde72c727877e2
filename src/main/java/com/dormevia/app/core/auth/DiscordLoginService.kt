/*
 * Recognises Discord OAuth redirect URLs and extracts the authorization code, turning a provider
 * error or a missing code into an IllegalStateException.
 */
package com.dormevia.app.core.auth

import android.net.Uri
import com.dormevia.app.core.config.AppConfig

object DiscordLoginService {
    fun isCallback(url: String): Boolean {
        val uri = Uri.parse(url)
        val path = uri.path.orEmpty()
        // A URL with this custom scheme matches whenever its path mentions discord,
        // case-insensitively, whatever the host.
        if (uri.scheme.equals("bluwhaleapp", ignoreCase = true) && path.contains("discord", ignoreCase = true)) {
            return true
        }

        // Otherwise scheme and host must equal the configured redirect URI's, and its path must be
        // a prefix of this URL's path.
        val expected = Uri.parse(AppConfig.discordOAuthRedirectURI)
        return uri.scheme.equals(expected.scheme, ignoreCase = true) &&
            uri.host.equals(expected.host, ignoreCase = true) &&
            path.startsWith(expected.path.orEmpty())
    }

    fun parseCode(url: String): String {
        val uri = Uri.parse(url)
        val error = uri.getQueryParameter("error")
        if (!error.isNullOrBlank()) {
            // The message prefers a non-blank error_description over the bare error value.
            throw IllegalStateException(uri.getQueryParameter("error_description")?.takeIf(String::isNotBlank) ?: error)
        }
        return uri.getQueryParameter("code")?.takeIf(String::isNotBlank)
            ?: throw IllegalStateException("Discord did not return an authorization code.")
    }
}
