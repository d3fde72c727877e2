package com.dormevia.app.feature.staking

class CanClaimRequest internal constructor(
    private val model: StakingViewModel,
    private val addr: String,
) {
    suspend fun invoke() = model.fetchVeBluaiCanClaim(addr)
}
