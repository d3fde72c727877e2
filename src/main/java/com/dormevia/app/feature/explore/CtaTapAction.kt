/*
 * Routes a tap on an agent's call-to-action the same way as a card tap, except that the view
 * model's handleCtaTap decides whether to open chat, show purchase or require login.
 */
package com.dormevia.app.feature.explore

import com.dormevia.app.core.network.WalletApi.ParticipantAgent
import com.dormevia.app.core.state.AppState

internal suspend fun handleCtaTapAction(
    viewModel: ExploreViewModel,
    agent: ParticipantAgent,
    appState: AppState,
    onLogin: () -> Unit,
    token: () -> String?,
    uiState: () -> ExploreUiState,
    setPurchaseAgent: (ParticipantAgent) -> Unit
) {
    // The agent lists come from uiState() at this moment, so the chat sees the latest loaded
    // agents and myAgents.
    when (val result = viewModel.handleCtaTap(agent, token())) {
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
