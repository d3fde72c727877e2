package com.dormevia.app.feature.account

import com.dormevia.app.core.network.WalletApi

/**
 * Profile refresh: fetches the consumer PnL for the "1d" period.
 */
internal suspend fun fetchConsumerPnl(
    walletApi: WalletApi,
    token: String,
): WalletApi.ConsumerPnl? = walletApi.fetchConsumerPnl("1d", token)
