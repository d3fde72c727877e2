/*
 * Passes the token and refresh flag to userDataStore.consumerInfo and returns its nullable result
 * unchanged.
 */
package com.dormevia.app.feature.financial

internal suspend fun FinancialViewModel.consumerDeferred(token: String?, forceRefresh: Boolean): com.dormevia.app.core.network.WalletApi.ConsumerInfo? =
    userDataStore.consumerInfo(token, forceRefresh)
