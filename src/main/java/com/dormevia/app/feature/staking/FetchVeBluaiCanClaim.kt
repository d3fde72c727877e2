package com.dormevia.app.feature.staking

import com.dormevia.app.core.network.VeBluaiCanClaimDto

/**
 * Fetch veBLUAI rewards that are currently claimable.
 */
suspend fun StakingViewModel.fetchVeBluaiCanClaim(addr: String): VeBluaiCanClaimDto? =
    stakingApi.veBluaiCanClaim(addr)
