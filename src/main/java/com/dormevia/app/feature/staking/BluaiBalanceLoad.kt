/*
 * Loads an address's BLUAI balance through loadValue, defaulting to 0.0 on null.
 */
package com.dormevia.app.feature.staking

internal suspend fun StakingViewModel.loadBluaiBalance(addr: String): Double =
    loadValue("BLUAI balance", StakingLoadIssue.Kind.RPC) { fetchBluaiBalance(addr) } ?: 0.0
