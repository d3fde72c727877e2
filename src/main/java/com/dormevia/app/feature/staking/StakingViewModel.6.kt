package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class StakingViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(StakingUiState())

    /**
     * Issues recorded during a load. They are read under loadIssuesMutex.
     */
    private val pendingLoadIssues = mutableListOf<StakingLoadIssue>()
    private val loadIssuesMutex = Mutex()

    private var address: String? = null
    private var hasLoaded = false

    private var bluaiCharts: TabChartBundle? = null
    private var veBluaiCharts: TabChartBundle? = null
    private var blupCharts: TabChartBundle? = null
    private var bluaiRewardBars: TabRewardBars? = null
    private var veBluaiRewardBars: TabRewardBars? = null
    private var blupRewardBars: TabRewardBars? = null

    /** Loads all staking data for the current address and publishes it to the UI state. */
    fun load(forceRefresh: Boolean = false) {
        val addr = address ?: return
        // Once a load has succeeded, repeat calls do nothing unless forceRefresh is set.
        if (!forceRefresh && hasLoaded) return
        viewModelScope.launch {
            // Issues left from the previous load are dropped so that the state reports only what
            // this run records.
            pendingLoadIssues.clear()
            // Only the first load (or one after a failure) shows the full loading screen. Later
            // forced loads show the refresh indicator over the existing data instead.
            val showFullLoading = !hasLoaded
            _uiState.update {
                it.copy(
                    isLoading = showFullLoading,
                    isLoadingCharts = true,
                    error = null,
                    isRefreshing = forceRefresh && !showFullLoading
                )
            }
            try {
                // coroutineScope waits for every child started inside the snapshot load. A failure
                // in any of them surfaces here as an exception and reaches the catch below.
                val raw = coroutineScope {
                    loadStakingSnapshot(addr)
                }

                val onChain = raw.onChain
                val veData = raw.ve
                val veClaimRecordsFlat = raw.claimRecords

                val totalClaimedAmount = veClaimRecordsFlat.sumOf { it.amount }

                val veTransformedStats = transformDailyStats(raw.veDailyStats)
                val blupTransformedStats =
                    transformDailyStats(raw.blupStats)

                val bluaiLockedPoints = (raw.bluaiLockedStats ?: emptyList()).map { d ->
                    ChartPoint(
                        date = formatChartDate(d.date ?: ""),
                        value = d.cumulativeStaked ?: 0.0
                    )
                }
                bluaiCharts = buildBluaiCharts(
                    lockedPoints = bluaiLockedPoints,
                    globalStakedPoints = onChain.bluaiGlobalStaked,
                    aprPoints = onChain.bluaiAprSeries,
                    rewardPoints = onChain.bluaiRewardSeries
                )

                veBluaiCharts = buildApiCharts(
                    stats = veTransformedStats,
                    totalStaked = raw.veDailyStats?.total_staked,
                    totalReward = raw.veDailyStats?.total_reward
                )

                blupCharts = buildApiCharts(
                    stats = blupTransformedStats,
                    totalStaked = raw.blupStats?.total_staked,
                    totalReward = raw.blupStats?.total_reward
                )

                bluaiRewardBars = TabRewardBars(
                    values = onChain.bluaiUserRewards?.dailyRewards?.map { it.totalReward } ?: emptyList(),
                    labels = onChain.bluaiUserRewards?.dailyRewards?.map { formatChartDate(it.date) } ?: emptyList()
                )

                veBluaiRewardBars = buildVeRewardBars(raw.userInfo?.dailyRewards)

                blupRewardBars = buildBlupRewardBars(blupTransformedStats.reversedDailyStats)

                // Only positions that are still open count toward the staked total.
                val bluaiStaked = onChain.unlocked.positions.filter { !it.closed }.sumOf { it.principal }

                val bluaiTotalReward = onChain.bluaiUserRewards?.totalReward ?: 0.0
                // Claimed is total minus pending, floored at zero. A total of 10 with 12 pending
                // gives 0, not -2.
                val bluaiTotalClaimed = max(0.0, bluaiTotalReward - onChain.bluaiPending)

                // Strings that fail to parse count as 0, so a partial response still yields
                // totals.
                val veClaimed = veData.veClaimPage?.totalClaimedAmount?.toDoubleOrNull() ?: 0.0
                val veAvailable = veData.canClaim?.totalReward?.toDoubleOrNull() ?: 0.0

                // Status is matched case-insensitively, and records with a null status are
                // excluded. Amounts that fail to parse count as 0.
                val veStakedAmount = veData.stakePage?.results.orEmpty()
                    .filter { it.status?.equals("active", ignoreCase = true) == true }
                    .sumOf { it.amount?.toDoubleOrNull() ?: 0.0 }
                val curStake = onChain.currentStake
                // The on-chain stake takes precedence. The sum of active API records is used only
                // when it is absent.
                val blupStakedAmount = curStake?.amount ?: veStakedAmount
                // The largest of the three pending figures wins. For example, 1.5, 2.0 and 1.8
                // give 2.0.
                val blupPending = max(
                    curStake?.accumulatedRewards ?: 0.0,
                    max(
                        onChain.pendingBlupRewards,
                        veData.stakePage?.results.orEmpty()
                            .filter { it.status?.equals("active", ignoreCase = true) == true }
                            .sumOf { it.reward_total?.toDoubleOrNull() ?: 0.0 }
                    )
                )

                val apyState = raw.apy

                val bluaiPlansTemp = onChain.bluaiPlans
                val blupLRC = raw.blupStats

                // Compare-and-set loop: if the state changed between the read and the write, the
                // new state is rebuilt from the latest value rather than overwriting it.
                while (true) {
                    val current = _uiState.value
                    // The issue list is re-read under the mutex on every attempt, so issues
                    // recorded during a retry are included.
                    val loadIssues = loadIssuesMutex.withLock { pendingLoadIssues.toList() }
                    val newState = current.copy(
                        isLoading = false,
                        isLoadingCharts = false,

                        bluaiBal = onChain.bluaiBal,
                        blupUnified = onChain.oldBlup + onChain.newBlup,
                        blupTotalStaked = bluaiStaked,

                        bluaiPendingReward = raw.userInfo?.blu_reward?.toDoubleOrNull() ?: 0.0,
                        bluaiPendingRewardUsd = raw.userInfo?.blu_reward ?: "0",

                        veTotalStaked = raw.userInfo?.total_staked?.toDoubleOrNull() ?: 0.0,
                        blupStakedAmount = blupStakedAmount,
                        blupPendingReward = blupPending,

                        apy30 = apyState?.apy_90,
                        apy90 = apyState?.apy_180,
                        apy180 = apyState?.apy_365,
                        apy360 = apyState?.apy_1095,
                        apy360Plus = apyState?.apy_1460,

                        bluaiV1Apy = bluaiPlansTemp.getOrNull(0)?.aprPercent,
                        bluaiV2Apy = bluaiPlansTemp.getOrNull(1)?.aprPercent,
                        bluaiV3Apy = bluaiPlansTemp.getOrNull(2)?.aprPercent,
                        bluaiV4Apy = bluaiPlansTemp.getOrNull(3)?.aprPercent,

                        veApy30 = apyState?.apy_90?.toDoubleOrNull(),
                        veApy90 = apyState?.apy_180?.toDoubleOrNull(),
                        veApy180 = apyState?.apy_365?.toDoubleOrNull(),
                        veApy360 = apyState?.apy_1095?.toDoubleOrNull(),
                        veApy360Plus = apyState?.apy_1460?.toDoubleOrNull(),

                        stakeRecords = veData.stakePage?.results.orEmpty(),
                        stakeRecordsAll = veData.stakePage?.results.orEmpty(),
                        stakeWithdrawableBalance = veData.stakePage?.withdrawable_amount?.toDoubleOrNull() ?: 0.0,

                        apr = blupLRC?.average_apy ?: 0.25,
                        bluaiTotalReward = bluaiTotalReward,
                        bluaiPendingRewardSystem = onChain.bluaiPending,
                        stakeDepositValue = onChain.unlocked.totalPrincipal,
                        claimedAmount = bluaiTotalClaimed,

                        veTotalRewardValue = veClaimed + veAvailable,
                        claimedVE = veClaimed,
                        veClaimableReward = veAvailable,
                        veRewardCanClaim = (veData.canClaim?.can_claim == true),
                        blupClaimedTotal = totalClaimedAmount,

                        bluaiStakePositions = onChain.unlocked.positions,
                        veBluaiClaimRecords = veData.veClaimPage?.results.orEmpty(),
                        veBluaiClaimRecordsAll = veClaimRecordsFlat,

                        loadIssues = loadIssues,
                        isRefreshing = false,

                        oldBlup = onChain.oldBlup,
                        newBlup = onChain.newBlup,
                        canStakeOld = onChain.canStakeOld
                    )
                    // Charts are applied on each attempt, so the published state carries the
                    // bundles built by this load.
                    val appliedState = applyTabChartsToState(newState)
                    if (_uiState.compareAndSet(current, appliedState)) {
                        break
                    }
                }
                // Set only after a successful publish. A failed load keeps the full loading screen
                // and can be retried without forceRefresh.
                hasLoaded = true
            } catch (e: Exception) {
                // Cancellation is rethrown so that it is never shown as a load error.
                if (e is CancellationException) throw e
                while (true) {
                    val current = _uiState.value
                    val loadIssues = loadIssuesMutex.withLock { pendingLoadIssues.toList() }
                    // Copies the current state, so data from an earlier load stays visible next to
                    // the error.
                    val failedState = current.copy(
                        isLoading = false,
                        isLoadingCharts = false,
                        error = e.message,
                        loadIssues = loadIssues,
                        isRefreshing = false
                    )
                    if (_uiState.compareAndSet(current, failedState)) break
                }
            }
        }
    }
}
