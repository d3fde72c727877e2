/*
 * Runs an agent-builder chat screen: it loads templates, starts a conversation from a chosen
 * template, sends user messages to the builder API, then creates the agent and polls until a test
 * session exists. All screen state lives in one state flow that is replaced by copy, while a
 * separate history list of role/text pairs carries the conversation back to the API. The expected
 * order is pickTemplate, then send until a reply sets readyToCreate, then createAgent. Guards on
 * isBusy, isCreating, isPolling and createdAgentId reject calls made out of turn, and failures
 * surface as errorMessage rather than being thrown.
 */
package com.dormevia.app.feature.agentbuilder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.AgentBuilderApi
import com.dormevia.app.core.network.AgentTemplate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AgentBuilderViewModel @Inject constructor(
    private val api: AgentBuilderApi,
    private val agentRepository: AgentRepository,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    private val _uiState = MutableStateFlow(AgentBuilderUiState())
    val uiState: StateFlow<AgentBuilderUiState> = _uiState.asStateFlow()
    /**
     * Mirrors the chat messages as role/content pairs: pickTemplate resets both, and send keeps
     * them aligned by rolling back both on failure.
     */
    private val history = mutableListOf<Pair<String, String>>()

    fun trackOpen(source: String) = analytics.track("agent_builder_open", mapOf("source" to source))

    fun loadTemplates() {
        viewModelScope.launch {
            try {
                _uiState.update { it.copy(templates = api.fetchTemplates()) }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = e.message) }
            }
        }
    }

    fun pickTemplate(template: AgentTemplate) {
        analytics.track("agent_builder_template_pick", mapOf("templateId" to template.id))
        history.clear()
        // A null or blank template prompt falls back to the label; if that is blank too, the
        // conversation starts with no messages.
        val seedPrompt = template.prompt?.takeIf { it.isNotBlank() } ?: template.label
        if (seedPrompt.isNotBlank()) {
            history.add("assistant" to seedPrompt)
        }
        // Picking a template starts a fresh builder conversation.
        _uiState.update {
            it.copy(
                selectedTemplateId = template.id,
                messages = if (seedPrompt.isNotBlank()) listOf(BuilderChatMessage(role = "assistant", content = seedPrompt)) else emptyList(),
                config = null,
                conversationId = null,
                readyToCreate = false,
                createdAgentId = null,
                testingAgent = null,
                showLaunchFlow = false
            )
        }
    }

    fun updateInput(value: String) = _uiState.update { it.copy(input = value) }

    fun send(token: String?) {
        val prompt = _uiState.value.input.trim()
        // The call is ignored while a request is in flight, so only one turn runs at a time; an
        // empty or whitespace-only input sends nothing.
        if (prompt.isBlank() || token.isNullOrBlank() || _uiState.value.isBusy) return
        viewModelScope.launch {
            analytics.track("agent_builder_message_send")
            // The snapshot is taken before the new prompt is added, so the API receives earlier
            // turns as history and the current prompt only as message.
            val previous = history.toList()
            history.add("user" to prompt)
            _uiState.update { it.copy(messages = it.messages + BuilderChatMessage(role = "user", content = prompt), input = "", isBusy = true, errorMessage = null) }
            try {
                // The template, conversation and config are read from the latest state, so each
                // reply's conversationId and config feed the next turn.
                val data = api.postTemplateChat(
                    message = prompt,
                    templateId = _uiState.value.selectedTemplateId,
                    conversationId = _uiState.value.conversationId,
                    history = previous,
                    config = _uiState.value.config,
                    token = token
                ) ?: error("Empty builder reply")
                history.add("assistant" to data.reply)
                _uiState.update {
                    it.copy(
                        conversationId = data.conversationId,
                        messages = it.messages + BuilderChatMessage(role = "assistant", content = data.reply),
                        config = data.config,
                        readyToCreate = data.readyToCreate,
                        isBusy = false
                    )
                }
            } catch (e: Exception) {
                // This undoes the user turn added above. dropLast(1) removes the matching user
                // bubble, because no assistant reply is appended before a failure.
                history.removeLastOrNull()
                _uiState.update { it.copy(messages = it.messages.dropLast(1), errorMessage = e.message, isBusy = false) }
            }
        }
    }

    fun createAgent(token: String?, address: String?) {
        val current = _uiState.value
        // This blocks a second create while one is running, while polling, or once an agent id has
        // been recorded.
        if (current.isCreating || current.isPolling || current.createdAgentId != null) return
        val config = current.config
        val summary = config?.description
        // Creation needs a readyToCreate flag from a builder reply and a non-blank config
        // description, which becomes the agent's description.
        if (!current.readyToCreate || summary.isNullOrBlank() || token.isNullOrBlank() || address.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "Complete the builder conversation first.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isCreating = true, errorMessage = null) }
            try {
                val created = api.postTemplateCreate(
                    description = summary,
                    prompt = config?.instructions.orEmpty(),
                    category = config?.category ?: "research",
                    templateId = current.selectedTemplateId,
                    token = token
                ) ?: error("Empty create response")
                // The code prefers agentId and falls back to id; if both are null, analytics
                // records an empty string.
                val agentId = created.agentId ?: created.id
                _uiState.update {
                    it.copy(
                        createdAgentId = agentId,
                        messages = it.messages + BuilderChatMessage(role = "assistant", content = "Agent created. Preparing test environment..."),
                        isCreating = false,
                        isPolling = true
                    )
                }
                analytics.track("agent_builder_create_success", mapOf("agentId" to (agentId ?: "")))
                // A null session is shown as a timed-out test sync, and the created agent id is
                // kept.
                val session = agentRepository.pollCreatedAgent(address, token, agentId)
                _uiState.update {
                    it.copy(
                        testingAgent = session,
                        isPolling = false,
                        messages = if (session != null) it.messages + BuilderChatMessage(role = "assistant", content = "Test your agent, then launch when ready.") else it.messages,
                        errorMessage = if (session == null) "Agent created but test sync timed out. Try Launch from Bluprint." else null
                    )
                }
            } catch (e: Exception) {
                analytics.track("agent_builder_create_failed", mapOf("error" to (e.message ?: "unknown")))
                // Both flags are cleared because the failure may come from either the create call
                // or the poll. A createdAgentId set before the failure still blocks a retry
                // through the guard above.
                _uiState.update { it.copy(errorMessage = e.message, isCreating = false, isPolling = false) }
            }
        }
    }

    /**
     * Launch-flow visibility is a plain flag, and pickTemplate also resets it to false.
     */
    fun openLaunchFlow() = _uiState.update { it.copy(showLaunchFlow = true) }
    fun dismissLaunchFlow() = _uiState.update { it.copy(showLaunchFlow = false) }
    fun clearError() = _uiState.update { it.copy(errorMessage = null) }
}
