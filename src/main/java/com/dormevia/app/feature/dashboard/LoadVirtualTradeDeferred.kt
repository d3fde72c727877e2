package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.VirtualTradeChartData

internal suspend fun DashboardViewModel.loadVirtualTradeDeferred(
  resolvedAddress: String,
): VirtualTradeChartData {
  // Any fetch failure yields default chart data instead of throwing.
  return runCatching { fundingApi.fetchVirtualTradeChartData(resolvedAddress) }
    .getOrElse { VirtualTradeChartData() }
}
