/*
 * Forwards the address, token and refresh flag to userDataStore.userProfile and returns its
 * nullable profile unchanged.
 */
package com.dormevia.app.feature.financial

internal suspend fun FinancialViewModel.profileDeferred(
    resolvedAddress: String,
    token: String?,
    forceRefresh: Boolean,
): com.dormevia.app.core.network.WalletApi.UserProfile? =
    userDataStore.userProfile(resolvedAddress, token, forceRefresh)
