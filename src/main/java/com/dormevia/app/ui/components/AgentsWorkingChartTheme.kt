/*
 * Holds fixed colours for a chart, with real and virtual pairs for lines, bars and markers, plus
 * faint axis-label and split-line colours.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

internal object AgentsWorkingChartTheme {
    val realLine = Color(0xFF14CA74)
    val virtualLine = Color(0xFFF87171)
    val realBar = Color(0xFF26A17B)
    val virtualBar = Color(0xFF7DFFB3)
    val realMarker = Color(0xFF97B6FF)
    val virtualMarker = Color(0xFFFFB800)
    val axisLabel = Color.White.copy(alpha = 0.30f)
    val splitLine = Color(0xFFDDDDDD).copy(alpha = 0.15f)
}
