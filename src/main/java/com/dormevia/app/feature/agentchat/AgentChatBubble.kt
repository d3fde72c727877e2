/*
 * Renders one chat turn as a user bubble or an assistant block, plus a bubble for text still being
 * streamed. AgentChatMessageRow derives its layout from the message role, its content and its
 * panel flags. It then draws markdown text, inline panels, a timestamp and a feedback row in that
 * order, each behind its own condition. AgentChatPcLogic decides the meta and feedback visibility
 * for the session's agent. AgentChatStreamingBubble shows in-progress text without any of the
 * row's extras.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.ui.util.PrivateKeyResolver

/**
 * User bubbles are right aligned; assistant turns are borderless full-width markdown.
 * User text is drawn in [AssistantMessageColor].
 */
private val AssistantMessageColor = Color(0xFFAEB9E1)

@Composable
fun AgentChatMessageRow(
    message: AgentChatMessage,
    session: AgentChatSession,
    walletAddress: String?,
    token: String?,
    pkResolver: PrivateKeyResolver,
    investmentRefreshSeq: Int,
    isSending: Boolean,
    onTradingNavigate: (TradingPanelAction) -> Unit,
    onFundingSuccess: (transactionHash: String) -> Unit,
    onInvestmentRecordsRefresh: () -> Unit,
    onQuestionTap: ((String) -> Unit)? = null,
    onAgentClick: ((ListedAgents.Entry) -> Unit)? = null,
    /** Null hides the feedback row. */
    onFeedback: ((Boolean, String?) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Any role other than "user" is laid out as an assistant turn.
    val isUser = message.role == "user"
    val content = message.content ?: ""
    val flags = message.flags
    // A turn counts as panel-only when flags exist with hasAny true and the text is blank; such a
    // turn keeps its natural width instead of filling the row.
    val hasPanelOnly = flags?.hasAny == true && content.isBlank()
    val showText = content.isNotBlank() || (isSending && !isUser && flags?.hasAny != true)

    val hideMeta = AgentChatPcLogic.shouldHideAssistantMeta(message, session.agentId)
    val showFeedback = onFeedback != null && AgentChatPcLogic.shouldShowAssistantFeedback(message, session.agentId)
    // Only user turns get a tinted background; assistant turns stay transparent and borderless.
    val assistantBubbleColor = if (isUser) Color.White.copy(alpha = 0.15f) else Color.Transparent
    Column(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth()) {
            // The weighted spacer before the column pushes user bubbles to the right edge.
            if (isUser) Spacer(modifier = Modifier.weight(1f))
            Column(
                modifier = Modifier
                    .then(if (!isUser && !hasPanelOnly) Modifier.fillMaxWidth() else Modifier)
                    .then(
                        if (assistantBubbleColor != Color.Transparent || isUser) {
                            Modifier.background(assistantBubbleColor, RoundedCornerShape(14.dp))
                        } else {
                            Modifier
                        },
                    )
                    .padding(if (!isUser && !showText) 0.dp else 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (showText && content.isNotBlank()) {
                    if (isUser) {
                        Text(
                            text = content,
                            color = AssistantMessageColor,
                            fontSize = 14.sp,
                        )
                    } else {
                        // Assistant markdown sits inside a SelectionContainer so its text can be
                        // selected; user text is a plain Text.
                        SelectionContainer(modifier = Modifier.fillMaxWidth()) {
                            ChatMessageContent(
                                content = content,
                                useTypingAnimation = message.useTypingAnimation,
                                isSavvyAgent = session.isSavvy,
                                onQuestionTap = onQuestionTap,
                                onAgentClick = onAgentClick,
                                followUpPromptStyle = message.tradingPortfolioMarkdownFollowUp,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
                // Panels wait until isSending is false, so they appear only after the send
                // completes, even for older messages in the list.
                if (!isUser && flags?.hasAny == true && !isSending) {
                    AgentChatInlinePanels(
                        flags = flags,
                        agentId = session.agentId,
                        agentName = session.agentName,
                        walletAddress = walletAddress,
                        token = token,
                        pkResolver = pkResolver,
                        investments = message.investments,
                        investmentRefreshSeq = investmentRefreshSeq,
                        onTradingNavigate = onTradingNavigate,
                        onFundingSuccess = onFundingSuccess,
                        onInvestmentRecordsRefresh = onInvestmentRecordsRefresh,
                    )
                }
            }
            if (!isUser && !hasPanelOnly) Spacer(modifier = Modifier.weight(1f))
        }
        // The timestamp is skipped for user turns, when AgentChatPcLogic hides meta, and while the
        // typing animation runs.
        if (!isUser && !hideMeta && !message.useTypingAnimation) {
            AgentChatTimestamp(
                timestampMs = message.timestampMs,
                modifier = Modifier.padding(start = 4.dp, top = 2.dp, end = 0.dp, bottom = 4.dp),
            )
        }
        // Feedback needs a non-null callback, AgentChatPcLogic approval and a finished typing
        // animation; onFeedback is non-null here because showFeedback checked it.
        if (showFeedback && !message.useTypingAnimation) {
            AgentChatFeedbackRow(
                message = message,
                onFeedback = onFeedback,
                modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
            )
        }
    }
}

/**
 * Draws partial assistant text with isStreaming set, full width with 12.dp padding, and without
 * selection, panels, timestamp or feedback.
 */
@Composable
fun AgentChatStreamingBubble(
    content: String,
    isSavvyAgent: Boolean = false,
    onAgentClick: ((ListedAgents.Entry) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
        ) {
            ChatMessageContent(
                content = content,
                isStreaming = true,
                isSavvyAgent = isSavvyAgent,
                onAgentClick = onAgentClick,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
