package com.dormevia.app.feature.financial

internal suspend fun FinancialViewModel.loadVirtualDeferred(
    resolvedAddress: String,
): Double {
    // A failed fetch or conversion reports a balance of 0.0.
    return runCatching {
        fundingApi.fetchVirtualAccountBalance(resolvedAddress).toDouble()
    }.getOrElse { 0.0 }
}
