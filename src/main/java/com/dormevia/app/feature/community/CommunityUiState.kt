/*
 * Holds one immutable snapshot of the community screen: the chosen tab and period, the leaderboard
 * and competition lists with their top-five histories, totals and pages, and the live agents and
 * trades.
 */
package com.dormevia.app.feature.community

import com.dormevia.app.core.network.AgentCommunityApi

/**
 * Each loading flag starts true, so every tab shows loading until its own data arrives; both page
 * counters start at 1.
 */
data class CommunityUiState(
    val tab: CommunityTab = CommunityTab.LEADERBOARD,
    val period: String = "all",
    val leaderboardItems: List<AgentCommunityApi.LeaderboardItem> = emptyList(),
    val leaderboardTop5: List<AgentCommunityApi.ProfitHistory> = emptyList(),
    val leaderboardTotal: Int = 0,
    val leaderboardPage: Int = 1,
    val competitionItems: List<AgentCommunityApi.LeaderboardItem> = emptyList(),
    val competitionTop5: List<AgentCommunityApi.ProfitHistory> = emptyList(),
    val competitionTotal: Int = 0,
    val competitionPage: Int = 1,
    val agents: List<AgentCommunityApi.CreatedAgent> = emptyList(),
    val trades: List<AgentCommunityApi.CommunityTrade> = emptyList(),
    val isLoadingLeaderboard: Boolean = true,
    val isLoadingLive: Boolean = true,
    val isLoadingCompetition: Boolean = true,
    val errorMessage: String? = null,
)
