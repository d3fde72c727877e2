/*
 * Groups the activity score's percentage breakdown with its daily tasks and chart series into a
 * single data class value.
 */
package com.dormevia.app.core.score

data class ActivityScoreDetailModel(
    val activityPercent: Double,
    val totalTransactionsPercent: Double,
    val contractInteractionsPercent: Double,
    val accountAgePercent: Double,
    val ensHoldingsPercent: Double,
    val defiRatioPercent: Double,
    val dailyTasks: List<ScoreDailyTask>,
    val chartSeries: List<ScoreChartSeries>,
)
