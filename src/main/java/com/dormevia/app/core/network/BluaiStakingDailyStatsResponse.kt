/*
 * Moshi wrapper holding the list of daily staking stats.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BluaiStakingDailyStatsResponse(
    val stats: List<BluaiStakingDailyStat>? = null,
)
