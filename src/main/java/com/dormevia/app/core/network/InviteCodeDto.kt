/*
 * Moshi-decoded invite code and countdown; both fields optional, defaulting to null.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InviteCodeDto(
    val invite_code: String? = null,
    val countdown: Double? = null,
)
