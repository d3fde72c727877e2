package com.dormevia.app.ui.screens.node

import com.dormevia.app.domain.model.NodeRewards

/** Fetch node rewards for an address; null if the request fails. */
internal suspend fun NodeViewModel.fetchNodeRewards(address: String): NodeRewards? =
    runCatching { nodeRepository.getNodeRewards(address) }.getOrNull()
