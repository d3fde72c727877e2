/*
 * Moshi-mapped wallet address response with a nullable flag marking the address as new.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WalletAddressData(
    val walletAddress: String? = null,
    val isNew: Boolean? = null,
)
