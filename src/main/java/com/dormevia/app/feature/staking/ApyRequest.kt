/*
 * Reads the current APY directly from the view model's staking API.
 */
package com.dormevia.app.feature.staking

class ApyRequest internal constructor(
    private val model: StakingViewModel,
) {
    suspend fun invoke() = model.stakingApi.currentApy()
}
