package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.network.DailyRewardItem
import com.dormevia.app.core.network.StakingChartStatsDto
import com.dormevia.app.core.network.StakingDailyStat
import com.dormevia.app.core.wallet.BLUAIStakingService
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class StakingViewModel : ViewModel() {

    private fun transformDailyStats(raw: StakingChartStatsDto?): TransformedDailyStats {
        // Reverses the incoming order as a view, not a copy.
        val sorted = (raw?.dailyStats ?: emptyList()).asReversed()
        return TransformedDailyStats(sorted, sorted)
    }

    private fun buildBluaiCharts(
        lockedDaily: List<ChartPoint>,
        globalStaked: Double,
        aprSeries: List<BLUAIStakingService.DailyAprPoint>,
        rewardSeries: List<BLUAIStakingService.DailyRewardPoint>,
    ): TabChartBundle {
        val aprVals = aprSeries.map { it.apy }
        val aprLbls = aprSeries.map { formatChartDate(it.date) }
        val rewardVals = rewardSeries.map { it.totalReward }
        val rewardLbls = rewardSeries.map { formatChartDate(it.date) }

        return TabChartBundle(
            lockedDaily.map { it.value },
            lockedDaily.map { it.label },
            globalStaked,
            aprVals,
            aprLbls,
            aprVals.average().takeUnless { it.isNaN() } ?: 0.0,
            rewardVals,
            rewardLbls,
            rewardVals.lastOrNull() ?: 0.0,
        )
    }

    private fun buildApiCharts(
        stats: TransformedDailyStats,
        totalStaked: Double?,
        totalReward: Double?,
    ): TabChartBundle {
        val dailyStats = stats.dailyStats
        val stakedValues = dailyStats.mapNotNull { it.totalStakedAmount?.toDoubleOrNull() }
        val labels = dailyStats.map { formatChartDate(it.date.orEmpty()) }
        val aprValues = dailyStats.map { (it.apy ?: 0.0) * 100 }
        val rewardValues = dailyStats.mapNotNull { it.totalReward?.toDoubleOrNull() }
        // apy is a fraction, so the average is scaled to percent. For example, 0.1 and 0.2 give
        // 15.0. With no apy values, the average of an empty list is NaN, so 0.28 is used, giving
        // 28.0.
        val blupAprLatest = (dailyStats.mapNotNull { it.apy }.average().takeUnless { it.isNaN() } ?: 0.28) * 100

        // An explicit total wins, then the last parsed daily value, then 0.0.
        val globalStaked = totalStaked ?: stakedValues.lastOrNull() ?: 0.0
        // BLUP: use apy from daily stats (already in %), fallback to computed average
        val blupAprValues = if (aprValues.any { it > 0 }) aprValues else labels.map { blupAprLatest }

        return TabChartBundle(
            stakedValues,
            labels,
            globalStaked,
            blupAprValues,
            labels,
            blupAprLatest,
            rewardValues,
            labels,
            totalReward ?: rewardValues.lastOrNull() ?: 0.0,
        )
    }

    private fun buildVeRewardBars(
        daily: List<DailyRewardItem>?,
    ): TabRewardBars {
        val items = (daily ?: emptyList()).asReversed()
        val values = items.mapNotNull { it.rewardAmount?.toDoubleOrNull() }
        val labels = items.map { formatChartDate(it.date.orEmpty()) }
        return TabRewardBars(
            values,
            labels,
            // Show the latest day's reward only (not the period sum).
            items.lastOrNull()?.rewardAmount?.toDoubleOrNull() ?: 0.0,
        )
    }

    private fun buildBlupRewardBars(daily: List<StakingDailyStat>): TabRewardBars {
        val cumulative = daily.mapNotNull { it.totalReward?.toDoubleOrNull() }
        val labels = daily.map { formatChartDate(it.date.orEmpty()) }
        val latest = when {
            // Takes the difference of the last two totals as the latest day's reward, clamped at
            // zero. For example, [10, 15] gives 5 and [15, 12] gives 0. With one entry its value
            // is used, and with none, 0.0.
            cumulative.size >= 2 -> max(0.0, cumulative.last() - cumulative[cumulative.lastIndex - 1])
            else -> cumulative.lastOrNull() ?: 0.0
        }
        return TabRewardBars(
            cumulative,
            labels,
            latest,
        )
    }

    // -------------------------------------------------------------------------
    // Per-fetch issue tracking.
    // -------------------------------------------------------------------------

    private val pendingLoadIssues = mutableListOf<StakingLoadIssue>()
    /**
     * Guards pendingLoadIssues, a plain list, because loads may record issues from concurrent
     * coroutines. Every add goes through this lock.
     */
    private val loadIssuesMutex = Mutex()

    /**
     * Runs [block] and returns its value on success. On any [Exception] other than cancellation,
     * records an issue of the given [kind] and returns null. [CancellationException] is rethrown unchanged.
     */
    private suspend fun <T> loadValue(
        source: String,
        kind: StakingLoadIssue.Kind,
        block: suspend () -> T,
    ): T? {
        return try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            loadIssuesMutex.withLock {
                pendingLoadIssues.add(
                    StakingLoadIssue(
                        source,
                        kind,
                        e.message ?: "Unknown error",
                    )
                )
            }
            null
        }
    }

    /** Records an issue with the given [detail] for a fetch that was not performed. */
    private suspend fun noteSkipped(
        source: String,
        kind: StakingLoadIssue.Kind,
        detail: String,
    ) {
        loadIssuesMutex.withLock {
            pendingLoadIssues.add(StakingLoadIssue(source, kind, detail))
        }
    }
}
