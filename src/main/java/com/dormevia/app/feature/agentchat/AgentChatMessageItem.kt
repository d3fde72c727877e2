package com.dormevia.app.feature.agentchat

import androidx.compose.runtime.Composable
import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.ui.util.PrivateKeyResolver

/**
 * One transcript row bound to [viewModel]: follow-up questions are sent for [session], panels
 * report back through the view model, and assistant rows carry the feedback thumbs. Questions are
 * tappable only on the newest message and only while chat input is open.
 */
@Composable
fun AgentChatMessageItem(
    index: Int,
    message: AgentChatMessage,
    session: AgentChatSession,
    walletAddress: String?,
    resolvePrivateKey: PrivateKeyResolver,
    isSending: Boolean,
    viewModel: AgentChatViewModel,
    chatInputDisabled: Boolean,
    authToken: String?,
    onOpenAgent: ((ListedAgents.Entry) -> Unit)?,
    uiState: AgentChatUiState,
    messages: List<AgentChatMessage> = uiState.messages,
) {
    val canAsk = !chatInputDisabled && !isSending && index == messages.lastIndex
    AgentChatMessageRow(
        message = message,
        session = session,
        walletAddress = walletAddress,
        token = authToken,
        pkResolver = resolvePrivateKey,
        investmentRefreshSeq = uiState.investmentRefreshSeq,
        isSending = isSending,
        onTradingNavigate = viewModel::pushFundingPanel,
        onFundingSuccess = viewModel::onFundingSuccess,
        onInvestmentRecordsRefresh = { walletAddress?.let(viewModel::updateInvestmentRecordsMessage) },
        onQuestionTap = if (canAsk) { q -> viewModel.sendQuestion(session, q, authToken, walletAddress) } else null,
        onAgentClick = onOpenAgent,
        onFeedback = { isUp, detail ->
            viewModel.submitMessageFeedback(message.id, isUp, detail.orEmpty(), authToken)
        },
    )
}
