/*
 * Holds one immutable snapshot of everything the dashboard screen shows: the greeting and name,
 * balance and profit lines, the three scores with their progress values and detail models, agent
 * lists, asset statistics, badges, premium status, and separate loading flags for balance, scores,
 * agents and agent allocations. Display text is kept as ready-made strings alongside the raw USD
 * amounts.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.score.ActivityScoreDetailModel
import com.dormevia.app.core.score.RiskScoreDetailModel
import com.dormevia.app.core.score.SocialScoreDetailModel

/**
 * Every property has a default, so the no-argument constructor gives a placeholder state: "--"
 * text, zero amounts and progress, empty lists and maps, null details, and all loading flags
 * false. Data class equality compares every property, so a copy that only increments
 * assetStatsRefreshToken, for example from 0 to 1, is still unequal to the previous state.
 */
data class DashboardUiState(
    val greeting: String = "Good afternoon",
    val displayName: String = "there",
    val totalBalance: String = "--",
    val walletHoldingsUsd: Double? = null,
    val agentAllocationsUsd: Double = 0.0,
    val agentRealUsd: Double = 0.0,
    val agentVirtualUsd: Double = 0.0,
    val agentAllocationsLoading: Boolean = false,
    val pnlLine: String = "--",
    val pnlIsPositive: Boolean = true,
    val socialScore: String = "--",
    val activityScore: String = "--",
    val riskScore: String = "--",
    val socialProgress: Float = 0f,
    val activityProgress: Float = 0f,
    val riskProgress: Float = 0f,
    val whaleScore: String = "--",
    val profilePhotoURL: String? = null,
    val agents: List<WalletApi.ParticipantAgent> = emptyList(),
    val topAgents: List<WalletApi.ParticipantAgent> = emptyList(),
    val participantAgentIds: Set<String> = emptySet(),
    val assetStats: AgentRepository.DashboardAssetStats = AgentRepository.DashboardAssetStats.empty,
    val assetStatsPayload: AgentRepository.AssetStatsPayload = AgentRepository.AssetStatsPayload.empty,
    val virtualAssetStatsPayload: AgentRepository.AssetStatsPayload = AgentRepository.AssetStatsPayload.empty,
    val dailyOutlookRead: Boolean = false,
    val defiAssets: WalletApi.DefiWalletAssets = WalletApi.DefiWalletAssets.empty,
    val virtualWalletUsd: Double = 0.0,
    val allocationVirtualUsd: Double = 0.0,
    val tradingOnChainUsdByAgentId: Map<String, Double> = emptyMap(),
    val assetStatsRefreshToken: Int = 0,
    val walletOnChainUsd: Double = 0.0,
    val socialDetail: SocialScoreDetailModel? = null,
    val activityDetail: ActivityScoreDetailModel? = null,
    val riskDetail: RiskScoreDetailModel? = null,
    val consumerScore: WalletApi.ConsumerScoreBundle? = null,
    val loginStreak: Int = 0,
    val linkedinBadgeEarned: Boolean = false,
    val nodeBadgeEarned: Boolean = false,
    val isPremium: Boolean = false,
    val isLoading: Boolean = false,
    val balanceLoading: Boolean = false,
    val scoresLoading: Boolean = false,
    val agentsLoading: Boolean = false,
    val errorMessage: String? = null,
)
