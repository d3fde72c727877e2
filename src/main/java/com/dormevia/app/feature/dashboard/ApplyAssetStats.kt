/*
 * Waits for five loads that were started elsewhere and merges them into the dashboard UI state in
 * a single update. Each await rethrows a failed load's exception, so state stays unchanged unless
 * all five succeed. Agent allocations are the real total plus the virtual managed value. Wallet
 * holdings add the on-chain figure already in state, which applyPnl writes, to the virtual wallet
 * value.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.VirtualTradeChartData
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update

internal suspend fun DashboardViewModel.applyAssetStats(
    statsDeferred: Deferred<AgentRepository.AssetStatsPayload>,
    virtualStatsDeferred: Deferred<AgentRepository.AssetStatsPayload>,
    virtualTradeDeferred: Deferred<VirtualTradeChartData>,
    usdcPositionsDeferred: Deferred<List<InvestmentApi.WithdrawPosition>>,
    onChainAllocDeferred: Deferred<Map<String, Double>>,
) {
    val realStats = statsDeferred.await()
    val virtualStats = virtualStatsDeferred.await()
    val virtualTrade = virtualTradeDeferred.await()
    val usdcPositions = usdcPositionsDeferred.await()
    val onChainAllocs = onChainAllocDeferred.await()

    // A negative value becomes 0.0; for example, -3.2 is counted as 0.0.
    val walletVirtual = virtualTrade.walletVirtualUsd.coerceAtLeast(0.0)
    // The real total comes from realAllocationTotal, which combines the real stats with the USDC
    // positions.
    val agentReal = realAllocationTotal(realStats, usdcPositions)
    val agentVirtual = virtualStats.totalValueManagedUsd.coerceAtLeast(0.0)
    val agentAllocations = agentReal + agentVirtual

    // The update reads the newest state, so either completion order ends with matching totals:
    // applyPnl later recomputes the holdings from virtualWalletUsd and agentAllocationsUsd, which
    // are stored here.
    _uiState.update { state ->
        var freshTotal = state.walletOnChainUsd + walletVirtual
        val displayBalance = formatCombinedBalance(freshTotal, agentAllocations)
        state.copy(
            agentAllocationsLoading = false,
            walletHoldingsUsd = freshTotal,
            allocationVirtualUsd = agentVirtual,
            virtualWalletUsd = walletVirtual,
            agentRealUsd = agentReal,
            agentVirtualUsd = agentVirtual,
            tradingOnChainUsdByAgentId = onChainAllocs,
            assetStats = AgentRepository.mapDashboardAssetStats(realStats, virtualStats),
            assetStatsPayload = realStats,
            virtualAssetStatsPayload = virtualStats,
            agentAllocationsUsd = agentAllocations,
            totalBalance = displayBalance,
        )
    }
}
