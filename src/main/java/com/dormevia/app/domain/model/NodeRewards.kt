/*
 * Reward summary; todayReward is a String defaulting to "0", unlike the Double totals that default
 * to 0.0.
 */
package com.dormevia.app.domain.model

data class NodeRewards(
    val totalReward: Double = 0.0,
    val inviteReward: Double = 0.0,
    val todayReward: String = "0",
    val timeToNextSignIn: Long = 0L,
    val isAutoSignIn: Boolean = false,
    val rewardLogs: List<NodeRewardLogItem> = emptyList()
)
