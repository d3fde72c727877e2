package com.dormevia.app.ui.screens.node

import com.dormevia.app.core.network.CommunityRankingsDto

// Community rankings, or null if the request fails
internal suspend fun NodeViewModel.fetchCommunityRankings(): CommunityRankingsDto? =
    runCatching { communityApi.communityRankings() }.getOrNull()
