/*
 * Bluprint summary counters, zero by default, with PnL "--" until set.
 */
package com.dormevia.app.feature.bluprint

data class BluprintStats(
    val trading: Int = 0,
    val helpful: Int = 0,
    val testCount: Int = 0,
    val publishedCount: Int = 0,
    val totalPnl: String = "--",
)
