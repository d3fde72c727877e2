/*
 * Loads claimable BLUAI rewards through loadValue; a null result becomes 0.0.
 */
package com.dormevia.app.feature.staking

internal suspend fun StakingViewModel.loadBluaiPending(addr: String): Double =
    loadValue("BLUAI claimable rewards", StakingLoadIssue.Kind.RPC) { fetchBluaiPending(addr) } ?: 0.0
