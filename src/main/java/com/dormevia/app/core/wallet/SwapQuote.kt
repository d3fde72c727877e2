package com.dormevia.app.core.wallet

/**
 * Amounts are in whole tokens; the wei fields are decimal strings, as the ABI encoder takes them.
 */
data class SwapQuote(
    val amountIn: Double,
    val amountOut: Double,
    val minOutWei: String,
    val amountInWei: String,
)
