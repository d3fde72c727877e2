package com.dormevia.app.feature.financial

/** Fetches the DeFi wallet assets; any failure yields the empty assets. */
internal suspend fun FinancialViewModel.defiDeferred(
    resolvedAddress: String,
    token: String,
): com.dormevia.app.core.network.WalletApi.DefiWalletAssets? = runCatching {
    // runCatching also catches CancellationException, so a cancelled fetch yields the empty
    // assets.
    walletApi.fetchDefiWalletAssets(resolvedAddress, token)
}.getOrElse { com.dormevia.app.core.network.WalletApi.DefiWalletAssets.empty }
