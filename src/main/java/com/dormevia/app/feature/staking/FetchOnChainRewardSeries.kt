package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUAIStakingService

/**
 * Fetch the contract-wide daily reward series on-chain.
 * Returns an empty list if the read failed.
 */
suspend fun StakingViewModel.fetchBluaiRewardSeries(): List<BLUAIStakingService.DailyRewardPoint> =
    loadValue(
        label = "BLUAI reward series",
        kind = StakingLoadIssue.Kind.RPC,
    ) {
        // A null result from loadValue becomes an empty list, so callers never receive null.
        bluaiStaking.globalRewardDiffSeries()
    }.orEmpty()
