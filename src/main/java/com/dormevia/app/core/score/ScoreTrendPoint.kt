package com.dormevia.app.core.score

/**
 * One point on a score trend, with an identifier, date text and value.
 */
data class ScoreTrendPoint(
    val id: String,
    val date: String,
    val value: Double
)
