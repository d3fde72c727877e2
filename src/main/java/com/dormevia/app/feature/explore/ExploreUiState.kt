/*
 * Holds the state of the explore screen; the tap handlers read agents and myAgents from it when
 * opening a chat.
 */
package com.dormevia.app.feature.explore

import com.dormevia.app.core.network.WalletApi.ParticipantAgent

/**
 * Every field has a default, so ExploreUiState() is idle with no agents, no error, filter "All"
 * and sort "Popular".
 */
data class ExploreUiState(
    val agents: List<ParticipantAgent> = emptyList(),
    val myAgents: List<ParticipantAgent> = emptyList(),
    val subscriptionCache: Map<String, Boolean> = emptyMap(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val filterTag: String = "All",
    val sortOption: String = "Popular",
    val searchQuery: String = "",
    val pendingChatAgentId: String? = null,
    val pendingSubscriptionAgentId: String? = null,
)
