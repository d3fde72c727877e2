/*
 * Holds a y-axis minimum, maximum and interval as doubles.
 */
package com.dormevia.app.ui.components

internal data class AgentsWorkingYAxis(
    val min: Double,
    val max: Double,
    val interval: Double,
)
