/*
 * Wraps the userDataStore userProfile lookup as a suspend callable forwarding resolved address,
 * token and forceRefresh; exceptions from the lookup reach the caller uncaught.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import kotlinx.coroutines.CoroutineScope

class ProfileDeferred(
    private val model: DashboardViewModel,
    private val resolvedAddress: String,
    private val token: String,
    private val forceRefresh: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope): WalletApi.UserProfile? =
        model.userDataStore.userProfile(resolvedAddress, token, forceRefresh)
}
