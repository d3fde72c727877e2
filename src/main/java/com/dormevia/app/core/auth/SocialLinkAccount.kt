/*
 * Holds an email, photo URL and display name that Moshi reads from the JSON keys email, photo_url
 * and display_name, each null when absent.
 */
package com.dormevia.app.core.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocialLinkAccount(
    val email: String? = null,
    @Json(name = "photo_url") val photoURL: String? = null,
    @Json(name = "display_name") val displayName: String? = null,
)
