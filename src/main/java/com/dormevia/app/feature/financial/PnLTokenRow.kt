/*
 * One token's P&L row; the icon asset is optional and defaults to null.
 */
package com.dormevia.app.feature.financial

data class PnLTokenRow(
    val id: String,
    val symbol: String,
    val pnl: Double,
    val iconAsset: String? = null,
)
