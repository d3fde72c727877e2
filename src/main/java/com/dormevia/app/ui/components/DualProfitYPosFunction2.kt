package com.dormevia.app.ui.components

/**
 * Forwards to yPos like DualProfitYPosFunction1, with its own captured chartH, yMin and yRange.
 */
internal class DualProfitYPosFunction2(
    private val chartH: Float,
    private val yMin: Double,
    private val yRange: Double,
) : (Double) -> Float {
    override fun invoke(value: Double): Float =
        yPos(chartH, yMin, yRange, value)
}
