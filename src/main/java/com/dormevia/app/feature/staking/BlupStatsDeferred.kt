/*
 * Fetches BLUP daily chart stats through the view model's loadValue, labelled as an API load; the
 * result may be null.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.network.StakingChartStatsDto
import kotlinx.coroutines.CoroutineScope

internal class BlupStatsDeferred(
    private val viewModel: StakingViewModel
) {

    suspend operator fun invoke(scope: CoroutineScope): StakingChartStatsDto? =
        viewModel.loadValue("BLUP daily stats", StakingLoadIssue.Kind.API) {
            viewModel.stakingApi.blupDailyStats()
        }

}
