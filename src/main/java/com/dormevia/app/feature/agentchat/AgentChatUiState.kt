/*
 * Holds the immutable screen state for agent chat, changed only by copying, as loadSession does
 * through _uiState.update.
 */
package com.dormevia.app.feature.agentchat

data class AgentChatUiState(
    val messages: List<AgentChatMessage> = emptyList(),
    val input: String = "",
    val streamingText: String = "",
    val isLoading: Boolean = false,
    val isStreaming: Boolean = false,
    val showFundingPanel: Boolean = false,
    val showStakingPanel: Boolean = false,
    val fundingMode: TradingPanelAction? = null,
    val toastMessage: String? = null,
    val errorMessage: String? = null,
    val paywallRequired: Boolean = false,
    val paywallAgentId: String? = null,
    val paywallAgentName: String? = null,
    val investmentRefreshSeq: Int = 0,
)
