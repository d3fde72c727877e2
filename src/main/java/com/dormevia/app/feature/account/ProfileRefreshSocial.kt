package com.dormevia.app.feature.account

import com.dormevia.app.core.network.WalletApi

/**
 * Profile refresh: fetches the account social-login connection state.
 * Returns null on failure.
 */
internal suspend fun fetchAccountSocialConnections(
    walletApi: WalletApi,
    token: String,
): WalletApi.AccountSocialConnections? =
    runCatching { walletApi.fetchAccountSocialConnections(token) }.getOrNull()
