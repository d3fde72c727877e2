/*
 * Reads addr's current BLUP stake straight from blupStaking, bypassing loadValue.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUPStakingService

internal suspend fun StakingViewModel.fetchCurrentStake(
    addr: String,
): BLUPStakingService.CurrentStake = blupStaking.currentStake(addr)
