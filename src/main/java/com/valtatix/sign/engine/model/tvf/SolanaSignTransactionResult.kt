/*
 * Holds a Solana signing result: a required signature and an optional transaction.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SolanaSignTransactionResult(
    val signature: String,
    val transaction: String? = null,
)
