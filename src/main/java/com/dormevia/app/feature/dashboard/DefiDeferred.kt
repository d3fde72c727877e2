package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import kotlinx.coroutines.CoroutineScope

class DefiDeferred(
    private val model: DashboardViewModel,
    private val resolvedAddress: String,
    private val token: String,
) {
    /**
     * Any failure yields DefiWalletAssets.empty, so callers never receive an exception from this
     * fetch.
     */
    suspend operator fun invoke(scope: CoroutineScope): WalletApi.DefiWalletAssets =
        runCatching { model.walletApi.fetchDefiWalletAssets(resolvedAddress, token) }
            .getOrDefault(WalletApi.DefiWalletAssets.empty)
}
