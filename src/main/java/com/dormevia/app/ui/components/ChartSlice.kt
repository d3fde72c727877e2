package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Only value is required; displayValue, actualPercentage, sweepDegrees and supportingText default
 * to null.
 */
data class ChartSlice(
    val id: String,
    val label: String,
    val value: Double,
    val color: Color,
    val displayValue: Double? = null,
    val actualPercentage: Double? = null,
    val sweepDegrees: Float? = null,
    val supportingText: String? = null,
) {
    /** The share shown on the donut, e.g. "42.5%". */
    val valueLabel: String get() = "%.1f%%".format(actualPercentage ?: value)
}
