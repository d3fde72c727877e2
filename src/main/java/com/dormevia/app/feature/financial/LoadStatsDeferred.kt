/*
 * Loads asset stats for one address and token, always with the REAL asset type.
 */
package com.dormevia.app.feature.financial

import com.dormevia.app.core.agents.AgentRepository

internal suspend fun FinancialViewModel.loadStatsDeferred(
    resolvedAddress: String,
    token: String,
    forceRefresh: Boolean,
): AgentRepository.AssetStatsPayload {
    // A null from the store becomes the empty payload, so callers never receive null.
    return userDataStore.assetStats(
        resolvedAddress,
        token,
        AgentRepository.AssetStatsAssetType.REAL,
        forceRefresh,
    ) ?: AgentRepository.AssetStatsPayload.empty
}
