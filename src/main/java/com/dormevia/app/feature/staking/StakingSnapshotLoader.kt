package com.dormevia.app.feature.staking

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * All eight fetches run concurrently; if one throws, coroutineScope cancels the rest and rethrows,
 * so no partial snapshot is built.
 */
suspend fun StakingViewModel.loadStakingSnapshot(addr: String?): StakingViewModel.StakingLoadSnapshot = coroutineScope {
    val apy = async { fetchStakeApy(this@loadStakingSnapshot) }
    val blupStats = async { fetchBlupStats(this@loadStakingSnapshot) }
    val veDailyStats = async { loadVeDailyStats() }
    val userInfo = async { fetchUserStakeInfo(this@loadStakingSnapshot) }
    val veBundle = async { fetchVeBluaiBundle(this@loadStakingSnapshot, addr) }
    val onChainBundle = async { fetchOnChainBundle(this@loadStakingSnapshot, addr) }
    val bluaiLocked = async { fetchBluaiLocked(this@loadStakingSnapshot) }
    val historyEvents = async { fetchHistory(this@loadStakingSnapshot, addr) }

    // Await order adds no delay; completion waits for the slowest fetch.
    StakingViewModel.StakingLoadSnapshot(
        apy = apy.await(),
        blupStats = blupStats.await(),
        veDailyStats = veDailyStats.await(),
        userInfo = userInfo.await(),
        veBundle = veBundle.await(),
        onChainBundle = onChainBundle.await(),
        bluaiLocked = bluaiLocked.await(),
        historyEvents = historyEvents.await(),
    )
}
