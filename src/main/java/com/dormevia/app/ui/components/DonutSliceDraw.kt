/*
 * Pairs a chart slice with its arc's start angle and sweep in degrees.
 */
package com.dormevia.app.ui.components

internal data class DonutSliceDraw(
    val slice: ChartSlice,
    val sweepDegrees: Float,
    val startAngle: Float,
)
