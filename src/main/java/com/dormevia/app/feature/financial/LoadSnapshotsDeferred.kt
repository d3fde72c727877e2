package com.dormevia.app.feature.financial

import com.dormevia.app.core.network.WalletApi
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun FinancialViewModel.loadSnapshotsDeferred(
    resolvedAddress: String,
): List<WalletApi.RewardSnapshot> {
    // Any exception from the fetch other than cancellation yields an empty list rather than propagating.
    return runCatching { walletApi.fetchRewardSnapshots(resolvedAddress) }.getOrElse {
        if (it is CancellationException) throw it
        emptyList()
    }
}
