/*
 * Moshi-serializable wallet record with a required string id and optional capabilities.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Wallet(
    val id: String,
    val capabilities: WalletCapabilities?
)
