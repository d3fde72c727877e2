/*
 * Moshi-decoded daily reward entry; snake_case JSON keys map to camelCase fields, all nullable
 * strings defaulting to null.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DailyRewardItem(
    val date: String? = null,
    @Json(name = "reward_amount") val rewardAmount: String? = null,
    @Json(name = "stake_amount") val stakeAmount: String? = null,
)
