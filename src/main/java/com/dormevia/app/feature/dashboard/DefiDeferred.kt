package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class DefiDeferred(
    private val model: DashboardViewModel,
    private val resolvedAddress: String,
    private val token: String,
) {
    /**
     * Any failure other than cancellation yields DefiWalletAssets.empty, so callers never receive
     * an exception from this fetch except a CancellationException.
     */
    suspend operator fun invoke(scope: CoroutineScope): WalletApi.DefiWalletAssets =
        runCatching { model.walletApi.fetchDefiWalletAssets(resolvedAddress, token) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(WalletApi.DefiWalletAssets.empty)
}
