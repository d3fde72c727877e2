package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

/** Wrapper holding ranking items under `communities` or `rankings`. */
@JsonClass(generateAdapter = true)
data class CommunityRankingsDto(
    val communities: List<CommunityRankingItem>? = null,
    val rankings: List<CommunityRankingItem>? = null
)
