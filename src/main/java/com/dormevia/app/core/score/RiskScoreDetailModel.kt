/*
 * Bundles the risk score, its three sub-scores, daily tasks and chart series.
 */
package com.dormevia.app.core.score

data class RiskScoreDetailModel(
    val riskScore: Double,
    val positionScore: Double,
    val tradingFrequencyScore: Double,
    val pnlScore: Double,
    val dailyTasks: List<ScoreDailyTask>,
    val chartSeries: List<ScoreChartSeries>,
)
