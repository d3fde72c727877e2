/*
 * Forwards the address, token and refresh flag to userDataStore.scores; nothing is caught here, so
 * exceptions reach the caller.
 */
package com.dormevia.app.feature.financial

internal suspend fun FinancialViewModel.scoresDeferred(
    resolvedAddress: String,
    token: String?,
    forceRefresh: Boolean,
): com.dormevia.app.core.state.UserDataStore.ScoreBundle? =
    userDataStore.scores(resolvedAddress, token, forceRefresh)
