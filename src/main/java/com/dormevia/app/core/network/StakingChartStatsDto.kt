/*
 * Holds three nullable doubles and maps the daily_stats JSON key onto dailyStats, a list of
 * StakingDailyStat.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StakingChartStatsDto(
    val average_apy: Double? = null,
    val total_staked: Double? = null,
    val total_reward: Double? = null,
    @Json(name = "daily_stats") val dailyStats: List<StakingDailyStat>? = null,
)
