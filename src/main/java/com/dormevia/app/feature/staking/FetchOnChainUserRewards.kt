package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUAIStakingService

/**
 * Per-wallet reward series for the last 7 days, read on-chain for [addr].
 * Null if the read failed.
 */
suspend fun StakingViewModel.fetchOnChainUserRewards(addr: String): BLUAIStakingService.UserRewardSeries? =
    loadValue(
        label = "BLUAI user rewards",
        kind = StakingLoadIssue.Kind.RPC,
    ) {
        // Unlike the other fetches, there is no fallback: a null from loadValue reaches callers
        // unchanged.
        bluaiStaking.userRewardsLast7Days(addr)
    }
