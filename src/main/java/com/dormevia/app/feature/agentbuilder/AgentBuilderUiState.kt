/*
 * Immutable snapshot of an agent builder screen, covering templates, chat messages and input,
 * builder config, conversation, busy, creating and polling flags, created or tested agent, launch
 * flow and error.
 */
package com.dormevia.app.feature.agentbuilder

import com.dormevia.app.core.network.AgentTemplate
import com.dormevia.app.core.network.BuilderConfig
import com.dormevia.app.core.network.WalletApi

/**
 * Every field has a default, so AgentBuilderUiState() is an empty start with no selection, no
 * conversation and all flags false.
 */
data class AgentBuilderUiState(
    val templates: List<AgentTemplate> = emptyList(),
    val selectedTemplateId: String? = null,
    val messages: List<BuilderChatMessage> = emptyList(),
    val input: String = "",
    val config: BuilderConfig? = null,
    val conversationId: String? = null,
    val readyToCreate: Boolean = false,
    val isBusy: Boolean = false,
    val isCreating: Boolean = false,
    val isPolling: Boolean = false,
    val createdAgentId: String? = null,
    val testingAgent: WalletApi.MarsAgentItem? = null,
    val showLaunchFlow: Boolean = false,
    val errorMessage: String? = null,
)
