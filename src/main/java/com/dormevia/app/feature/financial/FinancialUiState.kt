/*
 * Holds the whole financial screen as one immutable value: balances, PnL, scores, selected tabs,
 * price and earnings charts, the reward claim, and loading and error flags. Every field has a
 * default, so a bare constructor gives a placeholder screen. Text fields start as "--", lists
 * start empty, numbers start at zero, nullable fields start null, and most flags start false. The
 * exceptions are the sign flags (pnlIsPositive, trackerPnlPositive, priceChangePositive) and
 * earningsBlinkVisible, which all start true.
 */
package com.dormevia.app.feature.financial

import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.score.ActivityScoreDetailModel
import com.dormevia.app.core.score.RiskScoreDetailModel
import com.dormevia.app.core.score.SocialScoreDetailModel
import com.dormevia.app.core.wallet.SimpleBLUAIRewardService

/**
 * Because this is a data class, a new state comes from copy(), changing only some fields, and
 * equality compares every field, including list contents. Each section has its own loading flag,
 * so one section can show as loading while the others show data. walletHoldingsUsd defaults to
 * null rather than 0.0, unlike agentAllocationsUsd, so "no value" and "zero" stay distinct.
 * errorMessage and claimError are kept apart, so a claim failure is stored separately from the
 * screen error.
 */
data class FinancialUiState(
    // ── Financial Summary ──
    val totalBalance: String = "--",
    val walletHoldingsUsd: Double? = null,
    val agentAllocationsUsd: Double = 0.0,
    val balanceLoading: Boolean = false,
    val agentAllocationsLoading: Boolean = false,
    val pnlLine: String = "--",
    val pnlIsPositive: Boolean = true,

    // ── Identity & Whale Score ──
    val socialScore: String = "--",
    val activityScore: String = "--",
    val riskScore: String = "--",
    val socialProgress: Float = 0f,
    val activityProgress: Float = 0f,
    val riskProgress: Float = 0f,
    val whaleScore: String = "--",
    val profilePhotoURL: String? = null,

    // ── Tabs ──
    val profileTab: FinancialProfileTab = FinancialProfileTab.ASSETS,
    val priceTab: PriceTab = PriceTab.BLUAI,
    val pnlPeriod: PnLPeriodTab = PnLPeriodTab.DAYS,

    // ── PnL Tracker ──
    val trackerPnl: String = "--",
    val trackerPnlPct: String = "--",
    val trackerPnlPositive: Boolean = true,
    val pnlTrackerLoading: Boolean = false,
    val pnlSlices: List<PnLCategorySlice> = emptyList(),
    val allocationSlices: List<PnLCategorySlice> = emptyList(),
    val assetTokenRows: List<AssetTokenRow> = emptyList(),
    val pnlTokenRows: List<PnLTokenRow> = emptyList(),
    val selectedCategoryId: String? = null,
    val highlightedCategoryId: String? = null,
    val profileTotalAssets: Double = 0.0,

    // ── Price Intelligence ──
    val priceDisplay: String = "--",
    val priceChangeDisplay: String = "--",
    val priceChangePositive: Boolean = true,
    val pricePoints: List<PricePoint> = emptyList(),
    val priceLoading: Boolean = false,

    // ── Earnings ──
    val earningsTab: EarningsTab = EarningsTab.NODES,
    val earningsLabels: List<String> = emptyList(),
    val earningsValues: List<Double> = emptyList(),
    val earningsHasTodayPoint: Boolean = false,
    val earningsBlinkVisible: Boolean = true,
    val rewardSnapshots: List<WalletApi.RewardSnapshot> = emptyList(),
    val trendingTokens: List<WalletApi.TrendingToken> = emptyList(),

    // ── BLUAI Reward Claim ──
    val claimReward: SimpleBLUAIRewardService.UserReward? = null,
    val showClaimModal: Boolean = false,
    val isClaiming: Boolean = false,

    // ── UI State ──
    val isLoading: Boolean = false,
    val scoresLoading: Boolean = false,
    val profileLoading: Boolean = false,
    val earningsLoading: Boolean = false,
    val errorMessage: String? = null,
    val claimError: String? = null,

    /** Skor detay içerikleri */
    val socialDetail: SocialScoreDetailModel? = null,
    val activityDetail: ActivityScoreDetailModel? = null,
    val riskDetail: RiskScoreDetailModel? = null,

    /** Wallet consumer score */
    val consumerScore: WalletApi.ConsumerScoreBundle? = null,

    val defiAssets: com.dormevia.app.core.network.WalletApi.DefiWalletAssets =
        com.dormevia.app.core.network.WalletApi.DefiWalletAssets.empty,

    /** Premium kullanıcı mı */
    val isPremium: Boolean = false
)
