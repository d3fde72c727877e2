/*
 * Holds one row of daily staking stats parsed by Moshi. Amounts arrive as strings and apy as a
 * nullable number.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StakingDailyStat(
    val date: String? = null,
    @Json(name = "total_staked_amount") val totalStakedAmount: String? = null,
    @Json(name = "total_reward") val totalReward: String? = null,
    val apy: Double? = null
)
