package com.dormevia.app.feature.financial

import com.dormevia.app.core.network.WalletApi
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun FinancialViewModel.loadTrendingDeferred(): List<WalletApi.TrendingToken> {
    // Failures other than cancellation yield an empty list.
    return runCatching { walletApi.fetchTrendingTokens() }.getOrElse { if (it is CancellationException) throw it; emptyList() }
}
