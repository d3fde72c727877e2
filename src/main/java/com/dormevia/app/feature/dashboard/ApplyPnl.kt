/*
 * Waits for the consumer PnL and writes the on-chain wallet total, the PnL line and the combined
 * balance, which reuses the virtual wallet and allocation values stored by applyAssetStats.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update

internal suspend fun DashboardViewModel.applyPnl(
    pnlDeferred: Deferred<WalletApi.ConsumerPnl?>,
) {
    val pnl = pnlDeferred.await()
    val walletOnChain = pnl?.totalAssets
    _uiState.update { state ->
        val freshTotal = walletOnChain?.plus(state.virtualWalletUsd)
        val displayBalance = formatCombinedBalance(freshTotal, state.agentAllocationsUsd)
        state.copy(
            balanceLoading = false,
            agentAllocationsLoading = false,
            pnlLine = formatPnl(pnl),
            pnlIsPositive = (pnl?.totalPnl ?: 0.0) >= 0,
            walletOnChainUsd = walletOnChain ?: 0.0,
            walletHoldingsUsd = freshTotal,
            totalBalance = displayBalance,
        )
    }
}
