/*
 * Fetches the PnL for one period tab and returns it paired with that tab.
 */
package com.dormevia.app.feature.financial

import com.dormevia.app.core.network.WalletApi

internal suspend fun FinancialViewModel.loadTrackerPeriod(
    tab: PnLPeriodTab,
    address: String
): Pair<PnLPeriodTab, WalletApi.WalletProfilePnl?> {
    // Any thrown exception yields a null PnL instead of propagating.
    val pnl = runCatching {
        walletApi.fetchWalletProfilePnl(address, tab.apiPeriod)
    }.getOrNull()
    return tab to pnl
}
