/*
 * Calls the staking API's dailyStats directly, without loadValue's label or issue kind.
 */
package com.dormevia.app.feature.staking

internal class VeDailyStatsFetch(
    private val viewModel: StakingViewModel
) {

    suspend operator fun invoke(): com.dormevia.app.core.network.StakingChartStatsDto? =
        viewModel.stakingApi.dailyStats()

}
