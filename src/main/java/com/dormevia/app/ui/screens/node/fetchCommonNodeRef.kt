package com.dormevia.app.ui.screens.node

import com.dormevia.app.core.network.CommonNodeRefDto

// Common node ref-url for the address, or null if the request fails
internal suspend fun NodeViewModel.fetchCommonNodeRef(address: String): CommonNodeRefDto? =
    runCatching { communityApi.commonNodeRefUrl(address) }.getOrNull()
