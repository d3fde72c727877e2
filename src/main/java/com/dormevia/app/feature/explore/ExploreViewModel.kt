/*
 * Drives the Explore screen by keeping all screen data in one immutable state flow. load shows
 * cached public agents first, then fetches fresh ones and starts a second coroutine that resolves
 * the user's address, loads their own agents and preloads subscription status for paid agents. A
 * generation counter ties each coroutine to the load that started it, so results arriving after a
 * newer load are dropped. The tap handlers choose between opening chat, asking for login and
 * showing a purchase. They read the cached subscription map and refresh it from the wallet API
 * when access is missing, and the label helpers read the same map.
 */
package com.dormevia.app.feature.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dormevia.app.core.agents.AgentMarketplace
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.state.UserDataStore

import java.util.UUID
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ExploreViewModel @Inject constructor(
    private val walletApi: WalletApi,
    private val agentRepository: AgentRepository,
    private val userDataStore: UserDataStore,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    /**
     * Every change goes through update with copy, so collectors of uiState always see a whole
     * state object.
     */
    private val _uiState = MutableStateFlow(ExploreUiState())
    val uiState: StateFlow<ExploreUiState> = _uiState.asStateFlow()

    /**
     * Holds the address plus the first eight token characters of the session whose agents are
     * shown, and is used together with hasLoaded to skip repeated loads.
     */
    private var loadedSessionKey: String? = null
    // Bumped on every load so results from superseded loads are discarded.
    private var loadGeneration = 0
    /**
     * Set only after a non-empty agent list was applied, from the cache or the network.
     */
    private var hasLoaded = false

    val filterTags = listOf("My Agents", "All", "Trading", "Defi", "Chat/Education")
    val sortOptions = listOf("Popular", "Returns", "Newest")

    fun load(address: String?, token: String?, forceRefresh: Boolean = false) {
        // For example, address "a1" and token "tok123456789" give "a1-tok12345", and a null
        // address and token give "-".
        val sessionKey = "${address.orEmpty()}-${token?.take(8).orEmpty()}"
        // A load is skipped only when it is not forced, belongs to the same session and agents are
        // already shown, so an empty list always triggers a new load.
        if (!forceRefresh && loadedSessionKey == sessionKey && hasLoaded && _uiState.value.agents.isNotEmpty()) {
            return
        }
        // Captured before launching so that every later step can tell whether a newer load has
        // started since.
        val generation = ++loadGeneration
        viewModelScope.launch {
            // Cached agents are applied first, so the full-screen spinner appears only when both
            // the screen and the cache are empty.
            applyCachedAgentsIfNeeded(sessionKey)
            val showTopLevelLoading = _uiState.value.agents.isEmpty()
            // A forced refresh over existing content shows only the refresh indicator, and a
            // non-forced reload over content shows neither indicator.
            val showRefreshOnly = forceRefresh && _uiState.value.agents.isNotEmpty()

            if (showTopLevelLoading) {
                _uiState.update { it.copy(isLoading = true) }
            }
            if (showRefreshOnly) {
                _uiState.update { it.copy(isRefreshing = true) }
            }
            if (_uiState.value.errorMessage != null) {
                _uiState.update { it.copy(errorMessage = null) }
            }

            // Any failure becomes an empty list, while cancellation is rethrown so that clearing
            // the ViewModel still stops the coroutine.
            val loadedAgents = try {
                userDataStore.exploreStatistics(token, forceRefresh)
                    .filter { AgentRepository.isPubliclyVisible(it) }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                emptyList()
            }
            // A newer load started during the fetch, so that load owns the state and these results
            // are dropped.
            if (generation != loadGeneration) return@launch
            // An empty result keeps agents that are already shown, and the error message appears
            // only when nothing is on screen.
            if (loadedAgents.isNotEmpty()) {
                _uiState.update { it.copy(agents = loadedAgents, errorMessage = null) }
                loadedSessionKey = sessionKey
                hasLoaded = true
            } else if (_uiState.value.agents.isEmpty()) {
                _uiState.update {
                    it.copy(errorMessage = "Unable to load explore content. Please try again.")
                }
            }
            if (generation == loadGeneration) {
                _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
            }
            // Runs in its own coroutine, so the loading flags above are cleared without waiting
            // for the address, My Agents or subscription requests.
            loadAccessories(address = address, token = token, generation = generation)
        }
    }

    /**
     * Does nothing once agents are shown, so the cache never replaces fresher network data.
     */
    private fun applyCachedAgentsIfNeeded(sessionKey: String) {
        if (_uiState.value.agents.isNotEmpty()) return
        val cached = userDataStore.cachedExploreStatistics(true)
            ?.filter { AgentRepository.isPubliclyVisible(it) }
            .orEmpty()
        if (cached.isEmpty()) return
        _uiState.update { it.copy(agents = cached) }
        loadedSessionKey = sessionKey
        hasLoaded = true
    }

    fun trackPageView(agentTag: String) {
        analytics.track("explore_page_view", mapOf("agentTag" to agentTag))
    }

    private fun loadAccessories(address: String?, token: String?, generation: Int) {
        viewModelScope.launch {
            // The generation is checked again after each suspending step, because any of them can
            // outlast a newer load.
            if (generation != loadGeneration) return@launch
            val resolvedAddress = resolveAddress(address, token)
            if (generation != loadGeneration) return@launch
            // Without a token, My Agents is always cleared. Without an address, it is cleared only
            // when no agents are shown. In both cases subscription preloading is skipped.
            if (resolvedAddress.isNullOrBlank() || token.isNullOrBlank()) {
                // Signed out, the previous user's agents leave My Agents.
                if (token.isNullOrBlank() || _uiState.value.agents.isEmpty()) {
                    _uiState.update { it.copy(myAgents = emptyList()) }
                }
                return@launch
            }

            val myAgents = runCatching {
                agentRepository.fetchParticipantAgentsMerged(resolvedAddress, token)
            }.getOrDefault(emptyList())
                .filter { AgentRepository.isPubliclyVisible(it) }
            if (generation != loadGeneration) return@launch
            // An empty or failed fetch does not erase a non-empty My Agents list that is already
            // shown.
            if (myAgents.isNotEmpty() || _uiState.value.myAgents.isEmpty()) {
                _uiState.update { it.copy(myAgents = myAgents) }
            }

            // This reads the agent list at this moment, so agents applied later are not preloaded
            // until the next load.
            val snapshot = _uiState.value.agents
            val subscriptions = preloadSubscriptions(snapshot, token)
            if (generation != loadGeneration) return@launch
            // The preloaded map replaces the whole cache instead of merging, so entries written
            // earlier by refreshSubscription or completeSubscribeWithoutPayment are overwritten.
            _uiState.update { it.copy(subscriptionCache = subscriptions) }
        }
    }

    /**
     * A non-blank address passed in wins. Otherwise the address is looked up with the token, and a
     * blank result counts as none.
     */
    private suspend fun resolveAddress(address: String?, token: String?): String? {
        if (!address.isNullOrBlank()) return address
        if (token.isNullOrBlank()) return null
        return userDataStore.consumerInfo(token)?.address?.takeIf { it.isNotBlank() }
    }

    fun setFilterTag(tag: String) {
        analytics.track("explore_tag_filter", mapOf("tag" to tag))
        _uiState.update { it.copy(filterTag = tag) }
    }

    fun setSortOption(sort: String) {
        _uiState.update { it.copy(sortOption = sort) }
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    /**
     * Reads a single snapshot of the state, so callers must call it again after a filter, sort,
     * search or list change.
     */
    fun filteredAgents(): List<WalletApi.ParticipantAgent> {
        val current = _uiState.value
        return agentRepository.filteredExploreAgents(
            current.agents,
            current.myAgents,
            current.filterTag,
            current.sortOption,
            current.searchQuery
        )
    }

    suspend fun handleCardTap(agent: WalletApi.ParticipantAgent, token: String?): ExploreTapResult {
        analytics.track(
            "explore_agent_click",
            mapOf(
                "agentId" to agent.agentId,
                "agentName" to (agent.name ?: ""),
                "source" to "card"
            )
        )
        // A card tap checks only sign-in, never subscription status.
        if (token.isNullOrBlank()) return ExploreTapResult.RequireLogin
        return ExploreTapResult.OpenChat(agent)
    }

    suspend fun handleCtaTap(agent: WalletApi.ParticipantAgent, token: String?): ExploreTapResult {
        analytics.track(
            "explore_agent_click",
            mapOf(
                "agentId" to agent.agentId,
                "agentName" to (agent.name ?: ""),
                "source" to "cta"
            )
        )
        // An agent with no cache entry counts as not subscribed.
        val subscribed = _uiState.value.subscriptionCache[agentRepository.normalizeKey(agent.agentId)] == true
        val cardState = AgentMarketplace.cardState(agent, subscribed)
        // Access granted from the cached value skips the network call.
        if (cardState.hasAccess) return ExploreTapResult.OpenChat(agent)

        if (token.isNullOrBlank()) return ExploreTapResult.RequireLogin

        // Also writes the fresh status into the cache, so the labels change to match.
        val active = refreshSubscription(agent.agentId, token)
        val updatedState = AgentMarketplace.cardState(agent, active)
        if (updatedState.hasAccess) return ExploreTapResult.OpenChat(agent)
        if (updatedState.shouldOpenPurchaseModal) {
            analytics.track(
                "explore_agent_paid_cta_click",
                mapOf("agentId" to agent.agentId, "agentName" to (agent.name ?: ""))
            )
            return ExploreTapResult.ShowPurchase
        }
        // With no access and no purchase modal requested, chat still opens.
        return ExploreTapResult.OpenChat(agent)
    }

    suspend fun handleAgentTap(agent: WalletApi.ParticipantAgent, token: String?): ExploreTapResult {
        return handleCtaTap(agent, token)
    }

    /** Logs an Explore click and returns the request id that identifies it. */
    fun trackClick(agent: WalletApi.ParticipantAgent, token: String?): String? {
        // A new random id is generated for each click and returned so the caller can correlate
        // later events with it.
        val requestId = UUID.randomUUID().toString()
        analytics.track(
            "explore_agent_click",
            mapOf(
                "agentId" to agent.agentId,
                "agentName" to agent.name,
                "source" to "explore",
                "requestId" to requestId,
                "signedIn" to (!token.isNullOrBlank()).toString()
            )
        )
        return requestId
    }

    /** Keeps the chat a guest asked for, so it can be resumed after sign-in. */
    fun persistPendingChatIntent(agent: WalletApi.ParticipantAgent) {
        _uiState.update { it.copy(pendingChatAgentId = agent.agentId) }
    }

    /** Keeps the subscription a guest asked for, so it can be resumed after sign-in. */
    fun persistPendingSubscription(agent: WalletApi.ParticipantAgent) {
        _uiState.update { it.copy(pendingSubscriptionAgentId = agent.agentId) }
    }

    /**
     * Adds a free agent to My Agents without a payment. Returns false when signed out or when the
     * request fails.
     */
    suspend fun completeSubscribeWithoutPayment(
        agent: WalletApi.ParticipantAgent,
        address: String?,
        token: String?
    ): Boolean {
        // A signed-out user gets false without any API call.
        if (token.isNullOrBlank()) return false
        return try {
            walletApi.addFavorite(agent.agentId, token)
            // With an address, the server's merged list is used. Without one, or if that fetch
            // fails, the agent is appended locally after removing any entry with the same
            // normalized key, so it never appears twice.
            val merged = if (address.isNullOrBlank()) null else runCatching {
                agentRepository.fetchParticipantAgentsMerged(address, token).filter { AgentRepository.isPubliclyVisible(it) }
            }.getOrNull()
            val key = agentRepository.normalizeKey(agent.agentId)
            _uiState.update { state ->
                state.copy(
                    myAgents = merged ?: (state.myAgents.filter { agentRepository.normalizeKey(it.agentId) != key } + agent),
                    subscriptionCache = state.subscriptionCache + (key to true),
                    pendingSubscriptionAgentId = null
                )
            }
            // Success is tracked only after the favorite call and the state update have both
            // completed.
            trackSubscribeSuccess(agent)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            false
        }
    }

    fun trackSubscribeModalOpen(agent: WalletApi.ParticipantAgent) {
        analytics.track(
            "explore_agent_subscribe_modal_open",
            mapOf(
                "agentId" to agent.agentId,
                "agentName" to (agent.name ?: "")
            )
        )
    }

    fun trackSubscribeSuccess(agent: WalletApi.ParticipantAgent) {
        analytics.track(
            "explore_agent_subscribe_success",
            mapOf(
                "agentId" to agent.agentId,
                "agentName" to (agent.name ?: "")
            )
        )
    }

    private suspend fun refreshSubscription(agentId: String, token: String): Boolean {
        return try {
            // A null status stores false in the cache. A thrown exception returns false and leaves
            // the cache unchanged.
            val status = walletApi.fetchSubscriptionStatus(agentId, token)
            val active = status?.isActive == true
            _uiState.update { current ->
                current.copy(
                    subscriptionCache = current.subscriptionCache + (agentRepository.normalizeKey(agentId) to active)
                )
            }
            active
        } catch (_: Exception) {
            false
        }
    }

    private suspend fun preloadSubscriptions(
        agents: List<WalletApi.ParticipantAgent>,
        token: String
    ): Map<String, Boolean> = supervisorScope {
        // Only agents with a fee above zero are checked, and at most the first 16 of them, with
        // all requests running in parallel.
        agents
            .filter { (it.subscribeFee ?: 0.0) > 0.0 }
            .take(16)
            .map { agent ->
                async {
                    val active = runCatching {
                        walletApi.fetchSubscriptionStatus(agent.agentId, token)?.isActive == true
                    }.getOrDefault(false)
                    // If two agents normalize to the same key, the later one in the list wins in
                    // toMap.
                    agentRepository.normalizeKey(agent.agentId) to active
                }
            }
            .awaitAll()
            .toMap()
    }

    /**
     * A null or zero fee reads "Free" even when subscribed. A fee of 9.99 without a subscription
     * gives "$9/mo", because toInt truncates.
     */
    fun cardStateLabel(agent: WalletApi.ParticipantAgent): String {
        val subscribed = _uiState.value.subscriptionCache[agentRepository.normalizeKey(agent.agentId)] == true
        val fee = agent.subscribeFee ?: 0.0
        return when {
            fee <= 0.0 -> "Free"
            subscribed -> "Subscribed"
            else -> "$${fee.toInt()}/mo"
        }
    }

    fun priceLabel(agent: WalletApi.ParticipantAgent): String {
        val subscribed = _uiState.value.subscriptionCache[agentRepository.normalizeKey(agent.agentId)] == true
        // The price wording comes from AgentMarketplace, using the same cached subscription flag
        // as the tap handlers.
        return AgentMarketplace.cardState(agent, subscribed).priceLabel
    }

    fun ctaLabel(agent: WalletApi.ParticipantAgent): String {
        val subscribed = _uiState.value.subscriptionCache[agentRepository.normalizeKey(agent.agentId)] == true
        return AgentMarketplace.cardState(agent, subscribed).ctaLabel
    }
}
