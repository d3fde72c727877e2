package com.dormevia.app.feature.staking

/**
 * The token is sent as the auth header exactly as given; no prefix is added here.
 */
class StakeRecordsRequest internal constructor(
    private val model: StakingViewModel,
    private val authToken: String,
) {
    // Paging arguments are left at their defaults.
    suspend fun invoke() = model.stakingApi.stakeRecords(
        token = authToken,
    )
}
