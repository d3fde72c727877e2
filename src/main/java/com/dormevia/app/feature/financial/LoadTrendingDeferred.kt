package com.dormevia.app.feature.financial

import com.dormevia.app.core.network.WalletApi

internal suspend fun FinancialViewModel.loadTrendingDeferred(): List<WalletApi.TrendingToken> {
    // Failures yield an empty list so callers never see an exception.
    return runCatching { walletApi.fetchTrendingTokens() }.getOrElse { emptyList() }
}
