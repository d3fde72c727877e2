/*
 * Holds one P&L category's name, absolute and percentage P&L, total value and colour.
 */
package com.dormevia.app.feature.financial

import androidx.compose.ui.graphics.Color

data class PnLCategorySlice(
    val id: String,
    val name: String,
    val pnl: Double,
    val pnlPercentage: Double,
    val totalValue: Double,
    val color: Color,
)
