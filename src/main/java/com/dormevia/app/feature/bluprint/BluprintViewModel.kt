/*
 * Loads the wallet's agents and publishes the owned, visible ones with summary counts to a state
 * flow the UI observes. load checks the address and token, skips repeat loads for the same session
 * unless forced, and cancels any earlier load job before it starts a new one, so only the latest
 * fetch writes state. Both filter methods read the current state snapshot and classify agents with
 * the repository's status tag, which the counts also use. The track methods only send analytics
 * events and never change state.
 */
package com.dormevia.app.feature.bluprint

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.WalletApi
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BluprintViewModel @Inject constructor(
    private val walletApi: WalletApi,
    private val agentRepository: AgentRepository,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    private val _uiState = MutableStateFlow(BluprintUiState())
    val uiState: StateFlow<BluprintUiState> = _uiState.asStateFlow()

    /**
     * The session key and hasLoaded are set together after a successful load and cleared together
     * on sign-out, and they decide whether load can skip fetching.
     */
    private var loadedSessionKey: String? = null
    private var hasLoaded = false
    private var loadJob: Job? = null

    fun load(address: String?, token: String?, forceRefresh: Boolean = false) {
        // Missing credentials reset the screen to empty and clear the session, so the next call
        // with valid values always fetches.
        if (address.isNullOrBlank() || token.isNullOrBlank()) {
            loadJob?.cancel()
            _uiState.update {
                it.copy(
                    agents = emptyList(),
                    stats = BluprintStats(),
                    isLoading = false,
                    errorMessage = null
                )
            }
            loadedSessionKey = null
            hasLoaded = false
            return
        }

        // Identifies the wallet/token pair so repeated loads for the same session are skipped
        val sessionKey = "$address-${token.take(8)}"
        // For address "0xabc" and token "abcdefghijk" the key is "0xabc-abcdefgh"; a second call
        // with the same values and no force returns early once a load has succeeded.
        if (!forceRefresh && loadedSessionKey == sessionKey && hasLoaded) {
            return
        }

        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Only the first load shows the spinner; later refreshes keep the current list visible
            // and just clear the old error.
            val isFirstLoad = !hasLoaded
            if (isFirstLoad) {
                _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            } else {
                _uiState.update { it.copy(errorMessage = null) }
            }
            try {
                val merged = agentRepository.fetchParticipantAgentsMerged(address, token)
                // If a newer load cancelled this job during the fetch, this throws, so stale
                // results never overwrite newer state.
                ensureActive()
                val owners = merged.filter { it.role == "owner" }.filter { !agentRepository.shouldHideBlueprintRow(it) }
                val statuses = owners.map { agentRepository.blueprintStatusTag(it) }
                // Each owner counts in exactly one of trading or helpful; a null category counts
                // as non-trading, and "Crypto Trading" counts as trading because the match ignores
                // case.
                val tradingCount = owners.count { (it.category ?: "").contains("trading", ignoreCase = true) }
                val aiCount = owners.count { !(it.category ?: "").contains("trading", ignoreCase = true) }
                val testCount = statuses.count { it == "test" }
                val publishedCount = statuses.count { it == "published" }

                _uiState.update {
                    it.copy(
                        agents = owners,
                        stats = BluprintStats(
                            trading = tradingCount,
                            helpful = aiCount,
                            testCount = testCount,
                            publishedCount = publishedCount,
                            totalPnl = "--"
                        ),
                        isLoading = false
                    )
                }
                // These are set only after success, so a failed load is fetched again on the next
                // call even for the same session.
                loadedSessionKey = sessionKey
                hasLoaded = true
                analytics.track("bluprint_page_view", mapOf("agentCount" to owners.size.toString()))
            } catch (e: Exception) {
                // Cancellation is rethrown so a superseded load stops quietly instead of showing
                // an error message.
                if (e is CancellationException) throw e
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message) }
            }
        }
    }

    fun trackTagFilter(tag: String) {
        analytics.track("bluprint_tag_filter", mapOf("tag" to tag.lowercase()))
    }

    fun trackCreateAgentClick(source: String) {
        analytics.track("bluprint_create_agent_click", mapOf("source" to source))
    }

    fun trackAgentRowClick(agent: WalletApi.ParticipantAgent) {
        analytics.track("bluprint_agent_row_click", mapOf("agentId" to agent.agentId, "agentName" to (agent.name ?: "")))
    }

    fun trackAgentLaunchClick(agent: WalletApi.ParticipantAgent) {
        analytics.track("bluprint_agent_launch_click", mapOf("agentId" to agent.agentId, "agentName" to (agent.name ?: "")))
    }

    fun trackAgentUseClick(agent: WalletApi.ParticipantAgent) {
        analytics.track("bluprint_agent_use_click", mapOf("agentId" to agent.agentId, "agentName" to (agent.name ?: "")))
    }

    fun setFilter(filter: BluprintFilter) {
        _uiState.update { it.copy(filter = filter) }
    }

    /**
     * This reads the state value at call time, so callers must call it again after agents or the
     * filter change.
     */
    fun filteredAgents(): List<WalletApi.ParticipantAgent> {
        val all = _uiState.value.agents
        return when (_uiState.value.filter) {
            BluprintFilter.ALL -> all
            BluprintFilter.TEST -> all.filter { statusTag(it) == "test" }
            BluprintFilter.PENDING -> all.filter { statusTag(it) == "pending" }
            BluprintFilter.PUBLISHED -> all.filter { statusTag(it) == "published" }
        }
    }

    /**
     * Tag matching is case-sensitive: "published" in lowercase falls to the else branch and
     * returns all agents.
     */
    fun filteredAgents(tag: String): List<WalletApi.ParticipantAgent> {
        val all = _uiState.value.agents
        return when (tag) {
            "Published" -> all.filter { statusTag(it) == "published" }
            "Test" -> all.filter { statusTag(it) == "test" }
            "Pending" -> all.filter { statusTag(it) == "pending" }
            else -> all
        }
    }

    fun statusTag(agent: WalletApi.ParticipantAgent): String {
        return blueprintStatusTag(agent)
    }

    private fun blueprintStatusTag(agent: WalletApi.ParticipantAgent): String {
        return agentRepository.blueprintStatusTag(agent)
    }
}
