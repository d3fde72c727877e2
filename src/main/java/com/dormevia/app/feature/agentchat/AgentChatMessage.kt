/*
 * Holds one chat message as an immutable value, with nullable role and content plus optional
 * flags, investment records and display switches. AgentChatPcLogic reads role, isWelcomeMessage,
 * flags and the two feedback switches, and timestampMs defaults to the clock at construction.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.agents.ChatMessageFlags
import com.dormevia.app.core.network.InvestmentApi

data class AgentChatMessage(
    val id: String,
    val role: String?,
    val content: String?,
    val flags: ChatMessageFlags.Flags? = null,
    val investments: List<InvestmentApi.InvestmentRecordWithChain> = emptyList(),
    val totalPrincipal: String? = null,
    val useTypingAnimation: Boolean = false,
    val timestampMs: Long = System.currentTimeMillis(),
    val isWelcomeMessage: Boolean = false,
    val showAssistantFeedback: Boolean = false,
    val suppressAssistantFeedback: Boolean = false,
    val tradingPortfolioMarkdownFollowUp: Boolean = false,
    val feedback: String? = null
)
