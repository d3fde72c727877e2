package com.dormevia.app.feature.financial

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun FinancialViewModel.loadVirtualDeferred(
    resolvedAddress: String,
): Double {
    // A failed fetch, other than cancellation, reports a balance of 0.0.
    return runCatching {
        fundingApi.fetchVirtualAccountBalance(resolvedAddress)
    }.getOrElse { if (it is CancellationException) throw it; 0.0 }
}
