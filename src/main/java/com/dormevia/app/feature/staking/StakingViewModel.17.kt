package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.network.StakeRecordsPage
import com.dormevia.app.core.network.StakingDailyStat
import com.dormevia.app.core.network.VeBluaiCanClaimDto
import com.dormevia.app.core.network.VeBluaiClaimRecordsPage

// Nested holder types for chart series, reward bars, daily stats and the VeBluai load result.
class StakingViewModel : ViewModel() {

    /**
     * All defaults are empty lists and zero totals, so a default instance stands for a tab with no
     * chart data.
     */
    private data class TabChartBundle(
        val lockedValues: List<Double> = emptyList(),
        val lockedLabels: List<String> = emptyList(),
        val chartTotalLocked: Double = 0.0,
        val aprValues: List<Double> = emptyList(),
        val aprLabels: List<String> = emptyList(),
        val chartAverageApr: Double = 0.0,
        val rewardValues: List<Double> = emptyList(),
        val rewardLabels: List<String> = emptyList(),
        val chartTotalRewards: Double = 0.0
    )

    private data class TabRewardBars(
        val values: List<Double> = emptyList(),
        val labels: List<String> = emptyList(),
        val recentReward: Double = 0.0
    )

    private data class TransformedDailyStats(
        val dailyStats: List<StakingDailyStat>,
        val reversedDailyStats: List<StakingDailyStat>
    )

    /**
     * Every part is nullable, so a bundle can carry any subset of the three results; consumers
     * must null-check each one separately.
     */
    private data class VeBluaiLoadBundle(
        val canClaim: VeBluaiCanClaimDto?,
        val veClaimPage: VeBluaiClaimRecordsPage?,
        val stakePage: StakeRecordsPage?
    )

}
