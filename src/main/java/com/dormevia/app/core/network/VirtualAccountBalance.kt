/*
 * Moshi-mapped balance response, where balance stays null when the field is absent.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VirtualAccountBalance(
    val balance: Double? = null,
)
