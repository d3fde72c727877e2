/*
 * Binds chart height, y minimum and range into yPos, giving a reusable (Double) -> Float mapper.
 */
package com.dormevia.app.ui.components

internal class DualProfitYPosFunction(
    private val chartH: Float,
    private val yMin: Double,
    private val yRange: Double,
) : (Double) -> Float {
    override fun invoke(value: Double): Float =
        yPos(chartH, yMin, yRange, value)
}
