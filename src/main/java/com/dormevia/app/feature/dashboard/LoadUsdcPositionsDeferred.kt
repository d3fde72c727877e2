package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.InvestmentApi
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun DashboardViewModel.loadUsdcPositionsDeferred(
  resolvedAddress: String,
): List<InvestmentApi.WithdrawPosition> {
  // Any fetch failure other than cancellation yields an empty list instead of throwing.
  return runCatching { fluidStaking.fetchUSDCPositions(resolvedAddress) }
    .getOrElse { if (it is CancellationException) throw it; emptyList() }
}
