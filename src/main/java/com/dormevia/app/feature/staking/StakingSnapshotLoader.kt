/*
 * Builds the staking snapshot for one address by starting eight loads at once in a coroutineScope,
 * then awaiting each into a StakingLoadSnapshot. If any child throws, the scope cancels the others
 * and rethrows.
 */
package com.dormevia.app.feature.staking

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun StakingViewModel.loadStakingSnapshot(addr: String): StakingViewModel.StakingLoadSnapshot = coroutineScope {
    // Inside async, this is the child CoroutineScope handed to invoke, while
    // this@loadStakingSnapshot is the view model.
    val apy = async { ApyFetch(this@loadStakingSnapshot).invoke(this) }
    val blupStats = async { BlupStatsDeferred(this@loadStakingSnapshot)(this) }
    val veDailyStats = async { loadVeDailyStats() }
    val userInfo = async { UserInfoDeferred(this@loadStakingSnapshot)(this) }
    val veBundle = async { VeBundleDeferred(this@loadStakingSnapshot, addr)(this) }
    val onChainBundle = async { OnChainDeferred(this@loadStakingSnapshot, addr)(this) }
    val bluaiLocked = async { BluaiLockedStatsFetch(this@loadStakingSnapshot).invoke(this) }
    val historyEvents = async { HistoryDeferred(this@loadStakingSnapshot, addr)(this) }

    // All loads already run in parallel, so awaiting them in field order costs roughly the time of
    // the slowest.
    StakingViewModel.StakingLoadSnapshot(
        apy = apy.await(),
        blupStats = blupStats.await(),
        veDailyStats = veDailyStats.await(),
        userInfo = userInfo.await(),
        ve = veBundle.await(),
        onChain = onChainBundle.await(),
        bluaiLockedStats = bluaiLocked.await(),
        claimRecords = historyEvents.await(),
    )
}
