package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Only value is required; displayValue, actualPercentage and sweepDegrees default to null.
 */
data class ChartSlice(
    val id: String,
    val label: String,
    val value: Double,
    val color: Color,
    val displayValue: Double? = null,
    val actualPercentage: Double? = null,
    val sweepDegrees: Float? = null,
)
