/*
 * Immutable state for the subscription purchase screen: agent, chosen chain and token, stage,
 * quote, intent, busy flags, error and transaction hash.
 */
package com.dormevia.app.feature.payments

import com.dormevia.app.core.network.AgentSubscriptionApi

/**
 * Defaults start at SELECT, with no quote, intent, error or hash.
 */
data class SubscriptionPurchaseUiState(
    val agentId: String = "",
    val agentName: String = "",
    val selectedChainId: Int = 56,
    val selectedTokenKey: String = "usdt",
    val stage: SubscriptionPurchaseStage = SubscriptionPurchaseStage.SELECT,
    val quote: AgentSubscriptionApi.QuoteResponse? = null,
    val intent: AgentSubscriptionApi.IntentResponse? = null,
    val isBusy: Boolean = false,
    val isQuoteLoading: Boolean = false,
    val errorMessage: String? = null,
    val txHash: String? = null
)
