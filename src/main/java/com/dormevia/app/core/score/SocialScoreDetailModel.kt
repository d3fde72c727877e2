package com.dormevia.app.core.score

/**
 * Social score detail: overall, X and Discord percentages, Discord level, daily tasks and chart
 * series.
 */
data class SocialScoreDetailModel(
    val socialPercent: Double,
    val xPercent: Double,
    val discordPercent: Double,
    val discordLevel: Int,
    val dailyTasks: List<ScoreDailyTask>,
    val chartSeries: List<ScoreChartSeries>
)
