package com.dormevia.app.feature.financial

import kotlin.coroutines.cancellation.CancellationException

/** Fetches the DeFi wallet assets; any failure other than cancellation yields the empty assets. */
internal suspend fun FinancialViewModel.defiDeferred(
    resolvedAddress: String,
    token: String,
): com.dormevia.app.core.network.WalletApi.DefiWalletAssets? = runCatching {
    walletApi.fetchDefiWalletAssets(resolvedAddress, token)
}.getOrElse {
    if (it is CancellationException) throw it
    com.dormevia.app.core.network.WalletApi.DefiWalletAssets.empty
}
