/*
 * Loads REAL asset stats for an address through the view model's user data store.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.agents.AgentRepository

internal suspend fun DashboardViewModel.loadStatsDeferred(
  resolvedAddress: String,
  token: String,
  forceRefresh: Boolean,
): AgentRepository.AssetStatsPayload {
  // If the store returns null, the empty payload is returned instead, so callers never receive
  // null.
  return userDataStore
    .assetStats(
      resolvedAddress,
      token,
      AgentRepository.AssetStatsAssetType.REAL,
      forceRefresh,
    )
    ?: AgentRepository.AssetStatsPayload.empty
}
