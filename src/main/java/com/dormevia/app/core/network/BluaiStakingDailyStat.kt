/*
 * Moshi model for one day's cumulative net staked amount, read from a snake_case key.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BluaiStakingDailyStat(
    val date: String? = null,
    @Json(name = "cumulative_net_staked_decimal") val cumulativeStaked: Double? = null,
)
