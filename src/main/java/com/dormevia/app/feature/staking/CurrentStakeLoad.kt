/*
 * Loads addr's current BLUP stake through loadValue under the RPC kind.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUPStakingService

/**
 * No fallback here: a null from loadValue reaches the caller.
 */
internal suspend fun StakingViewModel.loadCurrentStake(addr: String): BLUPStakingService.CurrentStake? =
    loadValue("BLUP current stake", StakingLoadIssue.Kind.RPC) { fetchCurrentStake(addr) }
