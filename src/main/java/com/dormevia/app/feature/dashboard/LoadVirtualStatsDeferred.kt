/*
 * Loads VIRTUAL asset stats for an address through the user data store, passing forceRefresh
 * through unchanged.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.agents.AgentRepository

internal suspend fun DashboardViewModel.loadVirtualStatsDeferred(
  resolvedAddress: String,
  token: String,
  forceRefresh: Boolean,
): AgentRepository.AssetStatsPayload {
  // A null result from the store is replaced by the empty payload rather than passed on.
  return userDataStore
    .assetStats(
      resolvedAddress,
      token,
      AgentRepository.AssetStatsAssetType.VIRTUAL,
      forceRefresh,
    )
    ?: AgentRepository.AssetStatsPayload.empty
}
