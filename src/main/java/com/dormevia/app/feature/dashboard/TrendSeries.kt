/*
 * Holds trend values and their labels as two parallel lists.
 */
package com.dormevia.app.feature.dashboard

internal data class TrendSeries(
    val values: List<Double>,
    val labels: List<String>,
)
