package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUAIStakingService

/**
 * Fetch the BLUAI unlocked-positions summary on-chain for [addr].
 * Falls back to an empty summary if the read failed.
 */
suspend fun StakingViewModel.fetchOnChainUnlocked(addr: String): BLUAIStakingService.UnlockedSummary =
    loadValue(
        label = "BLUAI unlocked positions",
        kind = StakingLoadIssue.Kind.RPC,
    ) {
        // A null from loadValue becomes a summary of 0.0 with two empty lists.
        bluaiStaking.unlockedSummary(addr)
    } ?: BLUAIStakingService.UnlockedSummary(0.0, emptyList(), emptyList())
