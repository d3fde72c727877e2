package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

/**
 * A single community ranking entry.
 */
@JsonClass(generateAdapter = true)
data class CommunityRankingItem(
    val leader: String,
    val communitySize: Int? = null,
    val addressesSize: Int? = null,
    val yesterdayCommunityReward: Double? = null,
    val yesterdayPersonalReward: Double? = null
)
