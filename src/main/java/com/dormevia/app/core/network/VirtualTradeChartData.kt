/*
 * Pair of virtual USD amounts for a trade chart, both defaulting to zero.
 */
package com.dormevia.app.core.network

data class VirtualTradeChartData(
    val walletVirtualUsd: Double = 0.0,
    val allocationVirtualUsd: Double = 0.0,
)
