/*
 * Holds Stacks transaction data whose txid and transaction are both nullable.
 */
package com.valtatix.sign.engine.model.tvf

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StacksTransactionData(
    val txid: String?,
    val transaction: String?,
)
