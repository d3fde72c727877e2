/*
 * Immutable license record; only licenseId and nodeType must be supplied.
 */
package com.dormevia.app.domain.model

data class LicenseItem(
    val licenseId: String,
    val nodeType: String,
    val isStaked: Boolean = false,
    val count: Int = 1,
    val promoCode: String? = null,
    val tier: Int? = null
)
