/*
 * Pairs a P&L category slice with its arc sweep in degrees.
 */
package com.dormevia.app.feature.financial

internal data class DonutSliceLayout(
    val slice: PnLCategorySlice,
    val sweepDegrees: Float,
)
