package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUAIStakingService

/**
 * Fetch staking plans on-chain via [BLUAIStakingService].
 * Returns an empty list if the read failed.
 */
suspend fun StakingViewModel.fetchOnChainPlans(): List<BLUAIStakingService.StakingPlan> =
    loadValue(
        section = "BLUAI plan APR",
        kind = StakingLoadIssue.Kind.RPC,
    ) { bluaiStaking.stakingPlans() }.orEmpty()
