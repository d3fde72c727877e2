/*
 * Exposes staking history loading as a StakingViewModel extension that simply returns
 * fetchHistoryData's result for the given sheet.
 */
package com.dormevia.app.feature.staking

internal suspend fun StakingViewModel.loadStakingHistory(sheet: StakingHistory): StakingViewModel.HistoryFetchResult =
    fetchHistoryData(sheet)
