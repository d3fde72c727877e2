/*
 * Moshi-serializable capability set holding one nullable CAIP345 value.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WalletCapabilities(
    val caip345: CAIP345?
)
