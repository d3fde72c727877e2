package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.VirtualTradeChartData
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun DashboardViewModel.loadVirtualTradeDeferred(
  resolvedAddress: String,
): VirtualTradeChartData {
  // Any fetch failure other than cancellation yields default chart data instead of throwing.
  return runCatching { fundingApi.fetchVirtualTradeChartData(resolvedAddress) }
    .getOrElse { if (it is CancellationException) throw it; VirtualTradeChartData() }
}
