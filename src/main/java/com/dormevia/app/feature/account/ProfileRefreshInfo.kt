package com.dormevia.app.feature.account

import com.dormevia.app.core.network.WalletApi

/**
 * Profile refresh: fetches the consumer info.
 */
internal suspend fun fetchConsumerInfo(
    walletApi: WalletApi,
    token: String,
): WalletApi.ConsumerInfo? = walletApi.fetchConsumerInfo(token)
