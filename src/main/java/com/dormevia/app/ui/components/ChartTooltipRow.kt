/*
 * One tooltip line: label, value text and an optional color dot.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

data class ChartTooltipRow(
    val label: String,
    val value: String,
    val color: Color? = null,
)
