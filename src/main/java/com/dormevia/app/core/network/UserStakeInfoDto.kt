package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// --- Staking ---
@JsonClass(generateAdapter = true)
data class UserStakeInfoDto(
    val blu_reward: String? = null,
    val total_staked: String? = null,
    @Json(name = "daily_rewards") val dailyRewards: List<DailyRewardItem>? = null
)
