/*
 * Delegates to blupStaking to report whether addr can stake the oldBlup amount.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUPStakingService

internal suspend fun StakingViewModel.checkCanStakeOld(addr: String, oldBlup: Double): BLUPStakingService.StakeCapability =
    blupStaking.checkStakeCapability(addr, oldBlup)
