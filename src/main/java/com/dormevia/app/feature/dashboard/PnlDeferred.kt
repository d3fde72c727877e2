/*
 * Wraps the userDataStore consumerPnl lookup as a suspend callable, always passing the fixed "1d"
 * argument with its token and refresh flag.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import kotlinx.coroutines.CoroutineScope

class PnlDeferred(
    private val model: DashboardViewModel,
    private val token: String,
    private val forceRefresh: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope): WalletApi.ConsumerPnl? =
        model.userDataStore.consumerPnl("1d", token, forceRefresh)
}
