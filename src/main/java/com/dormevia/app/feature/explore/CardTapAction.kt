/*
 * Routes a tap on an explore card: the view model picks an outcome from the agent and the current
 * token, then this opens the agent's chat, offers that agent for purchase, or asks for login.
 */
package com.dormevia.app.feature.explore

import com.dormevia.app.core.network.WalletApi.ParticipantAgent
import com.dormevia.app.core.state.AppState

internal suspend fun handleCardTapAction(
    viewModel: ExploreViewModel,
    agent: ParticipantAgent,
    appState: AppState,
    onLogin: () -> Unit,
    token: () -> String?,
    uiState: () -> ExploreUiState,
    setPurchaseAgent: (ParticipantAgent) -> Unit
) {
    // The token and uiState lambdas are read only when the tap is handled, so current values are
    // used; chat opens for the tapped agent, not result.agent.
    when (val result = viewModel.handleCardTap(agent, token())) {
        is ExploreTapResult.OpenChat -> openExploreAgentChat(
            appState = appState,
            agent = agent,
            agents = uiState().agents,
            myAgents = uiState().myAgents
        )
        ExploreTapResult.ShowPurchase -> setPurchaseAgent(agent)
        ExploreTapResult.RequireLogin -> onLogin()
    }
}
