/*
 * Holds two date lists with real and virtual value lists.
 */
package com.dormevia.app.ui.components

internal data class AlignedAgentsProfitHistories(
    val isoDates: List<String>,
    val dates: List<String>,
    val realValues: List<Double>,
    val virtualValues: List<Double>,
)
