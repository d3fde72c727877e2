/*
 * Holds one titled, colored chart line built from ordered trend points.
 */
package com.dormevia.app.core.score

data class ScoreChartSeries(
    val id: String,
    val title: String,
    val colorHex: Long,
    val points: List<ScoreTrendPoint>,
)
