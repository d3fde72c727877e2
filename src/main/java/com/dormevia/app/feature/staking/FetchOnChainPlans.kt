package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUAIStakingService

/**
 * Fetch staking plans on-chain via [BLUAIStakingService].
 * Returns an empty list if the read failed.
 */
suspend fun StakingViewModel.fetchOnChainPlans(): List<BLUAIStakingService.StakingPlan> =
    loadValue(
        label = "BLUAI plan APR",
        kind = StakingLoadIssue.Kind.RPC,
    ) { StakingPlansCall(this)() }.orEmpty()
