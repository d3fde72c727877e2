package com.dormevia.app.ui.screens.node

import com.dormevia.app.core.network.CommunitiesByAddressDto

/** 어드레스→소속 커뮤니티 조회. 실패 시 null */
suspend fun NodeViewModel.fetchCommunities(address: String): CommunitiesByAddressDto? =
    runCatching { communityApi.communitiesByAddress(address) }.getOrNull()
