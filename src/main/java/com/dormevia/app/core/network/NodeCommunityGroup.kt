/*
 * Moshi model of one community: leader is required, while nodes and the reward fields fall back to
 * null when missing.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NodeCommunityGroup(
    val leader: String,
    val nodes: List<NodeCommunityItem>? = null,
    val yesterdayCommunityReward: Double? = null,
    val yesterdayPersonalReward: Double? = null,
    val rewardMultiplier: Double? = null,
    val nextLevelInfo: NextLevelInfoDto? = null,
)
