/*
 * Moshi-serialized record of linked social accounts, with one nullable entry per provider. Each
 * connected flag is only a non-null check. firstEmail returns the first non-blank email in the
 * order Google, Twitter, Telegram, Discord, so LinkedIn's email is never returned.
 */
package com.dormevia.app.core.auth

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocialLinks(
    val google: SocialLinkAccount? = null,
    val twitter: SocialLinkAccount? = null,
    val telegram: SocialLinkAccount? = null,
    val discord: SocialLinkAccount? = null,
    val linkedin: SocialLinkAccount? = null,
) {
    val isGoogleConnected: Boolean get() = google != null
    val isTwitterConnected: Boolean get() = twitter != null
    val isTelegramConnected: Boolean get() = telegram != null
    val isDiscordConnected: Boolean get() = discord != null
    val isLinkedInConnected: Boolean get() = linkedin != null

    fun firstEmail(): String? =
        sequenceOf(google, twitter, telegram, discord)
            .mapNotNull { it?.email?.takeIf(String::isNotBlank) }
            .firstOrNull()
}
