/*
 * Fetches BLUAI locked daily stats directly from the view model's staking API.
 */
package com.dormevia.app.feature.staking

class BluaiLockedStatsRequest internal constructor(
    private val model: StakingViewModel,
) {
    suspend fun invoke() = model.stakingApi.bluaiLockedDailyStats()
}
