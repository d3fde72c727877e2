/*
 * Carries one asset row, keeping the chart slice share separate from the percentage shown.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.ui.graphics.Color

internal data class AssetSliceRow(
    val name: String,
    val chartShare: Double,
    val color: Color,
    val displayValue: Double,
    val actualPercentage: Double,
)
