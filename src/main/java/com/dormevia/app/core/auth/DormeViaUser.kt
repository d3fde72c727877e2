/*
 * Holds a user profile parsed by Moshi, with every field optional, snake_case JSON keys mapped to
 * properties, and helpers that pick a usable email and a session identity.
 */
package com.dormevia.app.core.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi uses a generated adapter for this class instead of reflection.
 */
@JsonClass(generateAdapter = true)
data class DormeViaUser(
    val id: String? = null,
    val address: String? = null,
    @Json(name = "managed_address")
    val managedAddress: String? = null,
    @Json(name = "wallet_address")
    val walletAddress: String? = null,
    @Json(name = "display_name")
    val displayName: String? = null,
    val username: String? = null,
    @Json(name = "photo_url")
    val photoURL: String? = null,
    val email: String? = null,
    @Json(name = "social_links")
    val socialLinks: SocialLinks? = null,
) {
    /**
     * A null or blank email falls back to whatever socialLinks.firstEmail() returns.
     */
    fun accountEmail(): String? =
        email?.takeIf(String::isNotBlank) ?: socialLinks?.firstEmail()

    /** First non-blank of id, address and wallet address, lowercased. */
    fun sessionIdentity(): String? =
        (
            id?.takeIf(String::isNotBlank)
                ?: address?.takeIf(String::isNotBlank)
                ?: walletAddress?.takeIf(String::isNotBlank)
        )?.lowercase()
}
