/*
 * Holds the staking screen's state as one immutable data class, covering the selected tab and lock
 * period, balances, typed input amounts, loading and message flags, per-period APY values, chart
 * series, history lists and load issues. Each change is made by producing a new copy. The two
 * derived flags at the end are recomputed from the copy's own fields on every read, so they never
 * go stale.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.network.StakeRecordItem
import com.dormevia.app.core.network.VeBluaiClaimRecordItem
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService

/**
 * The defaults describe a first, empty screen: the BLUAI tab with the 90-day period, zero
 * balances, empty lists, no messages and no loading. Stake amounts are kept as the raw typed text,
 * so an empty string means no input. Each list pairs values with labels index by index, so a value
 * and its label should be set together. blupAverageApy is the one numeric default that is not
 * zero.
 */
data class StakingUiState(
    val selectedTab: StakingTab = StakingTab.BLUAI,
    val selectedPeriod: LockPeriod = LockPeriod.D90,
    val mobileShowDetails: Boolean = false,
    val userBLUAIBalance: Double = 0.0,
    val totalBLUPBalance: Double = 0.0,
    val bluaiUserTotalStake: Double = 0.0,
    val veBluaiReward: Double = 0.0,
    val veBluaiRewardRaw: String = "0",
    val veBluaiStaked: Double = 0.0,
    val currentStakeAmount: Double = 0.0,
    val currentStakeRewards: Double = 0.0,
    val bluaiStakeAmount: String = "",
    val blupStakeAmount: String = "",
    val veStakeAmount: String = "",
    val isLoading: Boolean = false,
    val detailsLoading: Boolean = false,
    val isActionLoading: Boolean = false,
    val errorMessage: String? = null,
    val actionMessage: String? = null,
    val activeInteraction: StakingInteraction? = null,
    val activeHistory: StakingHistory? = null,
    val apy90: String? = null,
    val apy180: String? = null,
    val apy365: String? = null,
    val apy1095: String? = null,
    val apy1460: String? = null,
    val bluaiApy90: Double? = null,
    val bluaiApy180: Double? = null,
    val bluaiApy365: Double? = null,
    val bluaiApy1460: Double? = null,
    val veApy90: Double? = null,
    val veApy180: Double? = null,
    val veApy365: Double? = null,
    val veApy1095: Double? = null,
    val veApy1460: Double? = null,
    val stakeRecords: List<StakeRecordItem> = emptyList(),
    val veBluaiStakeRecords: List<StakeRecordItem> = emptyList(),
    val veBluaiWithdrawableAmount: Double = 0.0,
    val bluaiChartLockedValues: List<Double> = emptyList(),
    val bluaiChartLockedLabels: List<String> = emptyList(),
    val bluaiChartAprValues: List<Double> = emptyList(),
    val bluaiChartAprLabels: List<String> = emptyList(),
    val bluaiChartRewardValues: List<Double> = emptyList(),
    val bluaiChartRewardLabels: List<String> = emptyList(),
    val bluaiChartTotalLocked: Double = 0.0,
    val bluaiChartAverageApr: Double = 0.0,
    val bluaiChartTotalRewards: Double = 0.0,
    val blupAverageApy: Double = 0.25,
    val bluaiTotalRewards: Double = 0.0,
    val bluaiPendingRewards: Double = 0.0,
    val bluaiCanWithdraw: Double = 0.0,
    val userBluaiClaimedReward: Double = 0.0,
    val veBLUAITotalRewards: Double = 0.0,
    val veBLUAITotalClaimedRewards: Double = 0.0,
    val veBLUAIAvailableRewards: Double = 0.0,
    val veBLUAIToBLUAICanClaim: Boolean = false,
    val claimedSum: Double = 0.0,
    val recentBlupReward: Double = 0.0,
    val rewardBarValues: List<Double> = emptyList(),
    val rewardBarLabels: List<String> = emptyList(),
    val bluaiPositions: List<BLUAIStakingService.StakingPosition> = emptyList(),
    val veBluaiClaimHistory: List<VeBluaiClaimRecordItem> = emptyList(),
    val blupClaimHistory: List<BLUPStakingService.ClaimRecord> = emptyList(),
    val blupStakeHistory: List<BLUPStakingService.StakeHistoryRecord> = emptyList(),
    val historyLoading: Boolean = false,
    val loadIssues: List<StakingLoadIssue> = emptyList(),
    val toastMessage: String? = null,
    val toastIsError: Boolean = false,
    val walletActionHint: String? = null,
    val isRefreshing: Boolean = false,
    val oldBlupBSCBalance: Double = 0.0,
    val newBlupBalance: Double = 0.0,
    val canStakeOldBLUP: Boolean = false
) {
    // True only when the old balance is at least 1e-9, so a zero, a negative value or a tiny float
    // remainder such as 1e-12 does not count. For example, 0.000000001 gives true and 0.0 gives
    // false.
    val canClaimMappingBLUP: Boolean
        get() = oldBlupBSCBalance >= 1e-9
    // Stake and rewards are summed before the check, so either one alone is enough. For example,
    // stake 0.0 with rewards 0.5 gives 0.5, which is above 0.0, so the result is true.
    val canWithdrawBLUP: Boolean
        get() = currentStakeAmount + currentStakeRewards > 0.0
}
