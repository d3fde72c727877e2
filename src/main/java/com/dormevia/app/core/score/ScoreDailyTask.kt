/*
 * Holds one checklist entry with its display text and completion flag.
 */
package com.dormevia.app.core.score

data class ScoreDailyTask(
    val id: String,
    val text: String,
    val completed: Boolean,
)
