/*
 * Holds one asset's display row: its share, balance, USD value, color, and an optional APR label
 * and icon.
 */
package com.dormevia.app.feature.financial

import androidx.compose.ui.graphics.Color

data class AssetTokenRow(
    val id: String,
    val symbol: String,
    val percentage: Double,
    val balance: Double,
    val usdValue: Double,
    val color: Color,
    val aprLabel: String? = null,
    val iconAsset: String? = null
)
