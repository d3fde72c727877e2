package com.dormevia.app.ui.screens.node

import com.dormevia.app.domain.model.MasterNodeInfo

/**
 * Fetch MasterNode info for an address.
 * Returns null if the request fails.
 */
internal suspend fun NodeViewModel.fetchMasterNodeInfo(address: String): MasterNodeInfo? =
    runCatching { nodeRepository.getMasterNodeInfo(address) }.getOrNull()
