package com.dormevia.app.feature.dashboard

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class OnChainAllocDeferred(
    private val model: DashboardViewModel,
    private val resolvedAddress: String,
    private val token: String,
) {
    /**
     * Any failure other than cancellation yields an empty map, which looks the same as having no
     * allocations.
     */
    suspend operator fun invoke(scope: CoroutineScope): Map<String, Double> =
        runCatching {
            model.fundingApi.fetchTradingOnChainAllocationUsd(resolvedAddress, token)
        }.getOrElse { if (it is CancellationException) throw it; emptyMap() }
}
