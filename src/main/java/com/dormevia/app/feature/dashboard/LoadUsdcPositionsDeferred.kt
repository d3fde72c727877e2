package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.InvestmentApi

internal suspend fun DashboardViewModel.loadUsdcPositionsDeferred(
  resolvedAddress: String,
): List<InvestmentApi.WithdrawPosition> {
  // Any fetch failure yields an empty list instead of throwing.
  return runCatching { fluidStaking.fetchUSDCPositions(resolvedAddress) }
    .getOrElse { emptyList() }
}
