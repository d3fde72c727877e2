/*
 * Pairs a trade's hash with the action label shown after a successful trade.
 */
package com.dormevia.app.feature.financial

data class BLUAITradeSuccessResult(
    val hash: String,
    val actionLabel: String
)
