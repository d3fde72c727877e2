/*
 * Wraps the view model's userDataStore consumer-info lookup in a suspend callable, forwarding the
 * stored token and forceRefresh flag unchanged.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import kotlinx.coroutines.CoroutineScope

class ConsumerDeferred(
    private val model: DashboardViewModel,
    private val token: String,
    private val forceRefresh: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope): WalletApi.ConsumerInfo? =
        model.userDataStore.consumerInfo(token, forceRefresh)
}
