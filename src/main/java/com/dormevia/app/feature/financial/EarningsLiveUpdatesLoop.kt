/*
 * Runs endlessly on FinancialViewModel, about every 100 ms: clears today's rewards when the UTC
 * day changes, recomputes targets from the current reward snapshots, eases the displayed values
 * toward them, then refreshes the UI state.
 */
package com.dormevia.app.feature.financial

import kotlinx.coroutines.delay

internal suspend fun FinancialViewModel.earningsLiveUpdatesLoop() {
    while (true) {
        delay(100)
        
        val utcToday = utcDateString()
        // The reset runs only when a date is already stored and differs from today; an empty
        // stored date skips it.
        if (earningsUtcDate.isNotEmpty() && earningsUtcDate != utcToday) {
            earningsUtcDate = utcToday
            todayNodeRewardTarget = 0.0
            todayStakeRewardTarget = 0.0
            todayNodeRewardDisplay = 0.0
            todayStakeRewardDisplay = 0.0
        }

        val currentSnapshots = _uiState.value.rewardSnapshots
        val (todayNode, todayStake) = calculateTodayRewards(currentSnapshots)
        
        todayNodeRewardTarget = todayNode
        todayStakeRewardTarget = todayStake

        // Ease the displayed values toward their targets on each tick
        todayNodeRewardDisplay += (todayNodeRewardTarget - todayNodeRewardDisplay) * 0.15
        // Each tick closes 15% of the gap: from 0 toward 10, the value goes to 1.5, then 2.775.
        todayStakeRewardDisplay += (todayStakeRewardTarget - todayStakeRewardDisplay) * 0.15
        
        refreshEarningsUiState()
    }
}
