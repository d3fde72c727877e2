/*
 * Asks userDataStore for the consumer Pnl over the fixed period "1d", passing the token and
 * refresh flag through.
 */
package com.dormevia.app.feature.financial

internal suspend fun FinancialViewModel.pnlDeferred(token: String?, forceRefresh: Boolean): com.dormevia.app.core.network.WalletApi.ConsumerPnl? =
    userDataStore.consumerPnl(period = "1d", token = token, forceRefresh = forceRefresh)
