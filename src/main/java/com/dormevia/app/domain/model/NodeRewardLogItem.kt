/*
 * One reward log entry keyed by a date string; every amount defaults to 0.0.
 */
package com.dormevia.app.domain.model

data class NodeRewardLogItem(
    val date: String,
    val amount: Double = 0.0,
    val personalReward: Double = 0.0,
    val tier88Reward: Double = 0.0,
    val communityReward: Double = 0.0
)
