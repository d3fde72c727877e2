package com.dormevia.app.feature.financial

import com.dormevia.app.core.network.WalletApi

internal suspend fun FinancialViewModel.loadSnapshotsDeferred(
    resolvedAddress: String,
): List<WalletApi.RewardSnapshot> {
    // Any exception from the fetch yields an empty list rather than propagating.
    return runCatching { walletApi.fetchRewardSnapshots(resolvedAddress) }.getOrElse { emptyList() }
}
