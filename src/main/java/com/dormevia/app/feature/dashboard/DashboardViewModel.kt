/*
 * Loads the home dashboard into one StateFlow of DashboardUiState: balances, today's PnL, agent
 * allocations, scores, the user's agents and an explore catalog. There are three load paths: a
 * full path for a session with a wallet address, a reduced path for a token with no address, and a
 * guest path with no token. load starts many reads in parallel and writes their results to state
 * in stages, so parts of the screen fill in as they arrive. A session key held in activeLoadKey
 * lets a newer load stop an older one from writing. Favorite changes and asset refreshes reuse
 * reloadAssetStats to recompute balances and the agent list.
 */
package com.dormevia.app.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.agents.DailyOutlookService
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.AgentChatApi
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.SessionAddressResolver
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.network.VirtualTradeChartData
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.network.WalletProfileScores
import com.dormevia.app.core.state.UserDataStore
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.FluidStakingService
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The UI reads uiState, while every load and action writes through _uiState.update, which copies
 * the current state so concurrent coroutines change only the fields they name.
 */
class DashboardViewModel @Inject constructor(
    internal val walletApi: WalletApi,
    internal val agentRepository: AgentRepository,
    internal val fundingApi: TradingAgentFundingApi,
    internal val fluidStaking: FluidStakingService,
    private val chatApi: AgentChatApi,
    internal val userDataStore: UserDataStore,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    /**
     * The mutable source of uiState; the UI gets the read-only view below.
     */
    internal val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    /**
     * True once a load for loadedSessionKey has finished. While it is set, later loads skip the
     * loading placeholders and only clear the error.
     */
    private var hasLoaded = false
    /**
     * Key of the last session that loaded fully; an identical key with hasLoaded set makes load
     * return at once unless forceRefresh is true.
     */
    private var loadedSessionKey: String? = null
    /**
     * Key of the newest load call; older coroutines compare against it and stop writing once it
     * has moved on.
     */
    internal var activeLoadKey: String? = null

    /**
     * The flag is sent as the string "1" or "0" rather than a boolean.
     */
    fun trackHomePageView(loggedIn: Boolean) {
        analytics.track(
            "home_page_view",
            mapOf("loggedIn" to if (loggedIn) "1" else "0")
        )
    }

    /**
     * Blank or null addresses send no event.
     */
    fun trackFirstEntry(walletAddress: String?) {
        if (walletAddress.isNullOrBlank()) return
        analytics.track("first_entry", mapOf("source" to ".${walletAddress}."))
    }

    /**
     * onUserResolved is called with the effective address and consumer photo URL, and only when
     * the consumer record has a photo that resolves.
     */
    fun load(
        address: String?,
        token: String?,
        name: String?,
        authPhotoURL: String? = null,
        forceRefresh: Boolean = false,
        onUserResolved: ((String?, String) -> Unit)? = null
    ) {
        // Example: hour 11 gives "Good morning", 12 through 17 give "Good afternoon", and 18 or
        // later gives "Good evening".
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        _uiState.update { state ->
            state.copy(
                greeting = when {
                    hour < 12 -> "Good morning"
                    hour < 18 -> "Good afternoon"
                    else -> "Good evening"
                },
                displayName = name ?: "there"
            )
        }

        // With no token, the session state is reset so the next signed-in load runs in full, and
        // only the guest catalog is shown.
        if (token.isNullOrBlank()) {
            loadedSessionKey = null
            activeLoadKey = null
            hasLoaded = false
            loadGuestCatalog(null)
            return
        }

        // Example: address "0xabc" and token "abcdefghij" give "0xabc-abcdefgh"; a null address
        // gives "-abcdefgh".
        val sessionKey = "${address.orEmpty()}-${token.take(8)}"
        if (!forceRefresh && loadedSessionKey == sessionKey && hasLoaded) {
            return
        }
        // Set before the coroutine starts, so a load that is already running sees the new key at
        // its next check and returns.
        activeLoadKey = sessionKey

        viewModelScope.launch {
            // Loading placeholders appear only before the first full load; refreshes keep the
            // current values on screen until new ones arrive.
            if (!hasLoaded) {
                _uiState.update {
                    it.copy(
                        isLoading = true,
                        agentsLoading = true,
                        agentAllocationsLoading = true,
                        balanceLoading = true,
                        scoresLoading = true,
                        errorMessage = null
                    )
                }
            } else {
                _uiState.update { it.copy(errorMessage = null) }
            }
            try {
                // Forced refresh drops cached PnL, scores, this address's asset stats and explore
                // statistics, so the reads below go to the network.
                if (forceRefresh) {
                    userDataStore.invalidate(UserDataStore.InvalidateScope.PNL)
                    userDataStore.invalidate(UserDataStore.InvalidateScope.SCORES)
                    userDataStore.invalidate(UserDataStore.InvalidateScope.ASSET_STATS, address)
                    userDataStore.invalidate(UserDataStore.InvalidateScope.EXPLORE_STATISTICS)
                }

                // Consumer info is started before address resolution so the two overlap; the
                // consumer's address is the fallback when the resolver returns null.
                val consumerDeferred = async { userDataStore.consumerInfo(token, forceRefresh) }

                val effectiveAddress = SessionAddressResolver.resolve(walletApi,
                    address,
                    token
                ) ?: consumerDeferred.await()?.address?.takeIf { it.isNotBlank() }
                // Drops this load if a newer load call has replaced the key while the address was
                // being resolved.
                if (activeLoadKey != sessionKey) return@launch
                if (effectiveAddress.isNullOrBlank()) {
                    val consumer = consumerDeferred.await()
                    loadTokenOnlyDashboard(token, name, authPhotoURL, consumer)
                    loadedSessionKey = sessionKey
                    hasLoaded = true
                    return@launch
                }

                val consumer = consumerDeferred.await()
                val fromAuthSession = WalletProfileScores.resolveMediaURL(authPhotoURL)

                val photo = WalletProfileScores.resolveMediaURL(consumer?.photoURL)
                // The session photo is applied whenever the consumer photo was not handed to a callback.
                photo?.let { url ->
                    if (activeLoadKey != sessionKey) return@launch
                    _uiState.update { it.copy(profilePhotoURL = url) }
                    onUserResolved?.invoke(effectiveAddress, url)
                } ?: fromAuthSession?.let { url ->
                    _uiState.update { it.copy(profilePhotoURL = url) }
                }

                // All reads start here and run in parallel. Deferreds wrapped in runCatching fall
                // back to defaults or null, while failures in the others surface through await
                // into the catch below.
                val exploreDeferred = async { userDataStore.exploreStatistics(token, forceRefresh) }
                val pnlDeferred = async { userDataStore.consumerPnl("1d", token, forceRefresh) }
                val agentsDeferred = async {
                    agentRepository.fetchParticipantAgentsMerged(effectiveAddress, token)
                }
                val profileDeferred = async {
                    runCatching {
                        userDataStore.userProfile(effectiveAddress, token, forceRefresh)
                    }.getOrNull()
                }
                val scoresDeferred = async { userDataStore.scores(effectiveAddress, token, forceRefresh) }
                val statsDeferred = async {
                    userDataStore.assetStats(
                        effectiveAddress,
                        token,
                        AgentRepository.AssetStatsAssetType.REAL,
                        forceRefresh
                    )
                }
                val virtualStatsDeferred = async {
                    userDataStore.assetStats(
                        effectiveAddress,
                        token,
                        AgentRepository.AssetStatsAssetType.VIRTUAL,
                        forceRefresh
                    )
                }
                val virtualTradeDeferred = async {
                    runCatching { fundingApi.fetchVirtualTradeChartData(effectiveAddress) }
                        .getOrDefault(VirtualTradeChartData())
                }
                val usdcPositionsDeferred = async {
                    runCatching { fluidStaking.fetchUSDCPositions(effectiveAddress) }.getOrDefault(emptyList())
                }
                val onChainAllocDeferred = async {
                    runCatching {
                        fundingApi.fetchTradingOnChainAllocationUsd(effectiveAddress, token)
                    }.getOrDefault(emptyMap())
                }
                val defiDeferred = async {
                    runCatching { walletApi.fetchDefiWalletAssets(effectiveAddress, token) }.getOrNull()
                }

                // Results are awaited in a fixed order: PnL, then allocations, scores, agents,
                // profile and DeFi. Each stage updates state as soon as its data is ready.
                coroutineScope {
                    val pnl = pnlDeferred.await()
                    // A return here leaves the coroutineScope early; the same key check after the
                    // scope then also skips the final bookkeeping.
                    if (activeLoadKey != sessionKey) return@coroutineScope
                    _uiState.update {
                        it.copy(
                            balanceLoading = false,
                            pnlLine = formatPnl(pnl),
                            pnlIsPositive = (pnl?.totalPnl ?: 0.0) >= 0.0
                        )
                    }

                    val statsPayload = statsDeferred.await() ?: AgentRepository.AssetStatsPayload.empty
                    val statsChainPayload = virtualStatsDeferred.await()
                        ?: AgentRepository.AssetStatsPayload.empty
                    val virtualTrade = virtualTradeDeferred.await()
                    val usdcPositions = usdcPositionsDeferred.await()
                    val polledAllocations = onChainAllocDeferred.await()

                    // Negative virtual wallet and virtual managed amounts are floored at zero
                    // before they are summed.
                    val virtualWallet = max(virtualTrade.walletVirtualUsd, 0.0)
                    val realAllocation = realAllocationTotal(statsPayload, usdcPositions)
                    val virtualAllocation = max(statsChainPayload.totalValueManagedUsd, 0.0)
                    val allocationTotal = realAllocation + virtualAllocation
                    // A null totalAssets keeps the previously stored on-chain wallet value instead
                    // of dropping it to nothing.
                    val walletOnChain = pnl?.totalAssets

                    _uiState.update { state ->
                        val walletHoldings = (walletOnChain ?: state.walletOnChainUsd) + virtualWallet
                        state.copy(
                            totalBalance = formatCombinedBalance(walletHoldings, allocationTotal),
                            walletHoldingsUsd = walletHoldings,
                            agentAllocationsUsd = allocationTotal,
                            agentRealUsd = realAllocation,
                            agentVirtualUsd = virtualAllocation,
                            assetStats = AgentRepository.mapDashboardAssetStats(statsPayload, statsChainPayload),
                            assetStatsPayload = statsPayload,
                            virtualAssetStatsPayload = statsChainPayload,
                            virtualWalletUsd = virtualWallet,
                            allocationVirtualUsd = virtualAllocation,
                            tradingOnChainUsdByAgentId = polledAllocations,
                            walletOnChainUsd = walletOnChain ?: state.walletOnChainUsd,
                            agentAllocationsLoading = false
                        )
                    }

                    val scoreBundle = scoresDeferred.await()
                    val social = scoreBundle?.social
                    val activity = scoreBundle?.activity
                    val risk = scoreBundle?.risk
                    val whale = scoreBundle?.whale
                    // Social and activity percents are divided by 100 for the progress rings; risk
                    // is divided by 10 and clamped, so a riskScore of 75 gives 7.5, clamped to
                    // 1.0, while 7.5 gives 0.75. A missing score shows "--".
                    _uiState.update {
                        it.copy(
                            scoresLoading = false,
                            socialDetail = social,
                            activityDetail = activity,
                            riskDetail = risk,
                            consumerScore = whale,
                            socialScore = social?.let { s -> formatRingPercent(s.socialPercent) } ?: "--",
                            activityScore = activity?.let { a -> formatRingPercent(a.activityPercent) }
                                ?: "--",
                            riskScore = risk?.let { r -> formatRiskRing(r.riskScore) } ?: "--",
                            socialProgress = ((social?.socialPercent ?: 0.0) / 100.0).toFloat(),
                            activityProgress = ((activity?.activityPercent ?: 0.0) / 100.0).toFloat(),
                            riskProgress = ((risk?.riskScore ?: 0.0) / 10.0)
                                .toFloat()
                                .coerceIn(0f, 1f),
                            whaleScore = whale?.totalScore?.let { w -> formatWhaleScore(w) } ?: "--"
                        )
                    }

                    // Only publicly visible agents are listed; their normalized IDs form the set
                    // used to tell whether an agent is already the user's.
                    val participantAgents = agentsDeferred.await()
                        .filter { AgentRepository.isPubliclyVisible(it) }
                    val participantIds = participantAgents
                        .map { agentRepository.normalizeKey(it.agentId) }
                        .toSet()
                    // An empty catalog keeps the previous top agents instead of clearing the list.
                    val catalog = exploreDeferred.await()
                    _uiState.update {
                        it.copy(
                            agents = participantAgents,
                            participantAgentIds = participantIds,
                            topAgents = if (catalog.isNotEmpty()) {
                                agentRepository.exploreAgentsForHome(catalog)
                            } else {
                                it.topAgents
                            },
                            agentsLoading = false
                        )
                    }

                    // The profile and DeFi reads finish before the load settles.
                    profileDeferred.await()
                    // DeFi assets are written only when the read succeeded; on failure the old
                    // value stays.
                    defiDeferred.await()?.let { defi -> _uiState.update { it.copy(defiAssets = defi) } }

                    // Runs before the key check, so the read flag can still be written by a load
                    // that has been replaced.
                    refreshDailyOutlookRead(token)
                    // isLoading is cleared and the consumer's display name applied only if this
                    // load is still the newest.
                    if (activeLoadKey != sessionKey) return@coroutineScope
                    _uiState.update { state ->
                        state.copy(
                            isLoading = false,
                            displayName = consumer?.displayName?.takeIf { it.isNotBlank() }
                                ?: state.displayName
                        )
                    }
                }

                // Clears every section flag in case a stage above returned early, and records the
                // session as loaded so a repeat call with the same key is skipped.
                if (activeLoadKey != sessionKey) return@launch
                _uiState.update {
                    it.copy(
                        agentsLoading = false,
                        agentAllocationsLoading = false,
                        balanceLoading = false,
                        scoresLoading = false
                    )
                }
                loadedSessionKey = sessionKey
                hasLoaded = true
            } catch (e: Exception) {
                // Any failure clears every loading flag so no spinner stays on, and shows a short
                // message picked by friendlyLoadError.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        agentsLoading = false,
                        agentAllocationsLoading = false,
                        balanceLoading = false,
                        scoresLoading = false,
                        errorMessage = friendlyLoadError(e)
                    )
                }
            }
        }
    }

    /** Fills the dashboard for a session that has a token but no resolvable wallet address. */
    private suspend fun loadTokenOnlyDashboard(
        token: String,
        name: String?,
        authPhotoURL: String?,
        consumer: WalletApi.ConsumerInfo?
    ) {
        // The auth-session photo is preferred over the consumer photo on this path.
        val fromAuthSession = WalletProfileScores.resolveMediaURL(authPhotoURL)
        // Not forced, so a cached PnL may be used here.
        val pnl = userDataStore.consumerPnl("1d", token)
        val catalog = try {
            userDataStore.exploreStatistics(token)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }

        // Scores need an address, so they are read only when the consumer record carries a
        // non-blank one.
        val scoreBundle = consumer?.address
            ?.takeIf { it.isNotBlank() }
            ?.let { userDataStore.scores(it, token) }
        val social = scoreBundle?.social
        val activity = scoreBundle?.activity
        val risk = scoreBundle?.risk
        // Without a score bundle, the whale score falls back to a token-only fetch, and any
        // Throwable from it is treated as no score.
        val whale = scoreBundle?.whale ?: run {
            try {
                walletApi.fetchConsumerScore(token)
            } catch (e: Throwable) {
                null
            }
        }

        // All fields are written in one update, which also clears every loading flag. The login
        // streak falls back from loginStreak to consecutiveLoginDays to 0, and each badge or
        // premium flag is set if either of its two source fields is true.
        _uiState.update { state ->
            state.copy(
                displayName = consumer?.displayName?.takeIf { it.isNotBlank() }
                    ?: name
                    ?: state.displayName,
                totalBalance = pnl?.totalAssets?.let { "$" + NumberFormat.separator(it) } ?: "--",
                isLoading = false,
                pnlLine = formatPnl(pnl),
                pnlIsPositive = (pnl?.totalPnl ?: 0.0) >= 0.0,
                topAgents = if (catalog.isNotEmpty()) {
                    agentRepository.exploreAgentsForHome(catalog)
                } else {
                    state.topAgents
                },
                profilePhotoURL = fromAuthSession
                    ?: WalletProfileScores.resolveMediaURL(consumer?.photoURL),
                socialDetail = social,
                activityDetail = activity,
                riskDetail = risk,
                consumerScore = whale,
                socialScore = social?.let { formatRingPercent(it.socialPercent) } ?: "--",
                activityScore = activity?.let { formatRingPercent(it.activityPercent) }
                    ?: "--",
                riskScore = risk?.let { formatRiskRing(it.riskScore) } ?: "--",
                socialProgress = ((social?.socialPercent ?: 0.0) / 100.0).toFloat(),
                activityProgress = ((activity?.activityPercent ?: 0.0) / 100.0).toFloat(),
                riskProgress = ((risk?.riskScore ?: 0.0) / 10.0)
                    .toFloat()
                    .coerceIn(0f, 1f),
                whaleScore = whale?.totalScore?.let { formatWhaleScore(it) } ?: "--",
                loginStreak = consumer?.loginStreak ?: consumer?.consecutiveLoginDays ?: 0,
                linkedinBadgeEarned = consumer?.isLinkedInLinked == true ||
                    consumer?.linkedinBadge == true,
                nodeBadgeEarned = consumer?.hasNodes == true || consumer?.nodeBadge == true,
                isPremium = consumer?.isTier88User == true || consumer?.isPremium == true,
                agentsLoading = false,
                agentAllocationsLoading = false,
                balanceLoading = false,
                scoresLoading = false
            )
        }
    }

    /**
     * Called with a null token from load, so the catalog read runs without a session.
     */
    private fun loadGuestCatalog(token: String?) {
        viewModelScope.launch {
            // Wallet-specific values are cleared first, so a previous user's balance and agents do
            // not stay visible to a guest.
            _uiState.update {
                it.copy(
                    totalBalance = "--",
                    pnlLine = "--",
                    agents = emptyList(),
                    topAgents = emptyList(),
                    participantAgentIds = emptySet(),
                    assetStats = AgentRepository.DashboardAssetStats.empty,
                    agentsLoading = true
                )
            }
            try {
                // A failed catalog read becomes an empty list, and cancellation is rethrown so the
                // coroutine can still stop.
                val catalog = try {
                    userDataStore.exploreStatistics(token)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    emptyList()
                }
                // Because topAgents was just cleared above, an empty catalog leaves the list
                // empty.
                _uiState.update {
                    it.copy(
                        agentsLoading = false,
                        topAgents = if (catalog.isNotEmpty()) {
                            agentRepository.exploreAgentsForHome(catalog)
                        } else {
                            it.topAgents
                        }
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        agentsLoading = false,
                        errorMessage = friendlyLoadError(e)
                    )
                }
            }
        }
    }

    /**
     * Marks an explore agent as a favorite and refreshes the user's agent list.
     */
    fun addTopAgentToMyAgents(agentId: String, token: String, address: String?) {
        viewModelScope.launch {
            val resolvedAddress = SessionAddressResolver.resolve(walletApi, address, token)
            val key = agentRepository.normalizeKey(agentId)
            // Returns without any request when the normalized ID is already among the user's
            // agents.
            if (_uiState.value.participantAgentIds.contains(key)) return@launch
            try {
                walletApi.addFavorite(agentId, token)
                // With an address, a full reload rebuilds the agent list and IDs from the server;
                // without one, only the ID is added locally.
                if (resolvedAddress != null) {
                    reloadAssetStats(resolvedAddress, token, forceRefresh = true)
                } else {
                    _uiState.update {
                        it.copy(participantAgentIds = it.participantAgentIds + key)
                    }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = friendlyLoadError(e)) }
            }
        }
    }

    /**
     * Without an address, the agent is removed locally by exact ID from the list and by normalized
     * key from the ID set.
     */
    fun removeFavorite(agentId: String, token: String, address: String?) {
        viewModelScope.launch {
            val resolvedAddress = SessionAddressResolver.resolve(walletApi, address, token)
            try {
                walletApi.removeFavorite(agentId, token)
                if (resolvedAddress != null) {
                    reloadAssetStats(resolvedAddress, token, forceRefresh = true)
                } else {
                    _uiState.update {
                        it.copy(
                            agents = it.agents.filterNot { agent -> agent.agentId == agentId },
                            participantAgentIds = it.participantAgentIds -
                                agentRepository.normalizeKey(agentId)
                        )
                    }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = friendlyLoadError(e)) }
            }
        }
    }

    /**
     * Delegates the rule for whether an agent can be removed to the repository.
     */
    fun canRemoveFavorite(agent: WalletApi.ParticipantAgent, walletAddress: String?): Boolean =
        agentRepository.canRemoveFavorite(agent, walletAddress)

    /**
     * A null or blank address or token makes this a no-op.
     */
    fun refreshAssetStats(address: String?, token: String?) {
        if (address.isNullOrBlank() || token.isNullOrBlank()) return
        viewModelScope.launch {
            try {
                reloadAssetStats(address, token, forceRefresh = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = friendlyLoadError(e)) }
            }
        }
    }

    /**
     * Asks the repository-side service whether today's messages from "DailyOutlookAgent" count as
     * read; a failed fetch is treated as no messages.
     */
    internal suspend fun refreshDailyOutlookRead(token: String) {
        val messages = runCatching {
            chatApi.fetchMessages("DailyOutlookAgent", token, false)
        }.getOrDefault(emptyList())
        _uiState.update { it.copy(dailyOutlookRead = DailyOutlookService.isReadToday(messages)) }
    }

    /**
     * Sets the flag locally only; nothing is sent.
     */
    fun markDailyOutlookRead() {
        _uiState.update { it.copy(dailyOutlookRead = true) }
    }

    /**
     * Recomputes balances, allocations and the user's agent list with the same math as load. Here
     * the reads run one after another rather than in parallel.
     */
    private suspend fun reloadAssetStats(
        address: String,
        token: String,
        forceRefresh: Boolean = false
    ) {
        val statsPayload = userDataStore.assetStats(
            address,
            token,
            AgentRepository.AssetStatsAssetType.REAL,
            forceRefresh
        ) ?: AgentRepository.AssetStatsPayload.empty
        val statsChainPayload = userDataStore.assetStats(
            address,
            token,
            AgentRepository.AssetStatsAssetType.VIRTUAL,
            forceRefresh
        ) ?: AgentRepository.AssetStatsPayload.empty
        // The virtual trade, USDC and on-chain allocation reads fall back to defaults, but
        // failures in asset stats, the agent fetch or PnL propagate to the caller.
        val virtualTrade = runCatching { fundingApi.fetchVirtualTradeChartData(address) }
            .getOrDefault(VirtualTradeChartData())
        val usdcPositions = runCatching { fluidStaking.fetchUSDCPositions(address) }
            .getOrDefault(emptyList())
        val polledAllocations = runCatching {
            fundingApi.fetchTradingOnChainAllocationUsd(address, token)
        }.getOrDefault(emptyMap())

        val virtualWallet = max(virtualTrade.walletVirtualUsd, 0.0)
        val realAllocation = realAllocationTotal(statsPayload, usdcPositions)
        val virtualAllocation = max(statsChainPayload.totalValueManagedUsd, 0.0)
        val allocationTotal = realAllocation + virtualAllocation

        val merged = agentRepository.fetchParticipantAgentsMerged(address, token)
            .filter { AgentRepository.isPubliclyVisible(it) }
        // PnL is always read with a forced refresh here, whatever forceRefresh says.
        val pnl = userDataStore.consumerPnl("1d", token, true)
        val walletOnChain = pnl?.totalAssets
        val walletHoldings = (walletOnChain ?: _uiState.value.walletOnChainUsd) + virtualWallet

        // A null PnL keeps the previous PnL line and sign. assetStatsRefreshToken is increased so
        // each reload yields a distinct state even when every value matches, since StateFlow skips
        // equal values.
        _uiState.update { state ->
            state.copy(
                totalBalance = formatCombinedBalance(walletHoldings, allocationTotal),
                walletHoldingsUsd = walletHoldings,
                agentAllocationsUsd = allocationTotal,
                agentRealUsd = realAllocation,
                agentVirtualUsd = virtualAllocation,
                pnlLine = pnl?.let { formatPnl(it) } ?: state.pnlLine,
                pnlIsPositive = pnl?.let { (it.totalPnl ?: 0.0) >= 0.0 } ?: state.pnlIsPositive,
                agents = merged,
                participantAgentIds = merged.map { agentRepository.normalizeKey(it.agentId) }.toSet(),
                assetStats = AgentRepository.mapDashboardAssetStats(statsPayload, statsChainPayload),
                assetStatsPayload = statsPayload,
                virtualAssetStatsPayload = statsChainPayload,
                virtualWalletUsd = virtualWallet,
                allocationVirtualUsd = virtualAllocation,
                tradingOnChainUsdByAgentId = polledAllocations,
                assetStatsRefreshToken = state.assetStatsRefreshToken + 1,
                walletOnChainUsd = walletOnChain ?: state.walletOnChainUsd
            )
        }
    }

    internal fun formatCombinedBalance(
        walletHoldingsUsd: Double?,
        agentAllocationsUsd: Double
    ): String {
        // A null wallet amount shows "--" rather than a total made only of allocations.
        if (walletHoldingsUsd == null) return "--"
        return "$" + NumberFormat.separator(walletHoldingsUsd + agentAllocationsUsd)
    }

    /**
     * Real-side allocation (excludes paper): the managed total, floored at zero, plus any on-chain
     * USDC beyond what the DeFi yield agent row already reports.
     */
    internal fun realAllocationTotal(
        payload: AgentRepository.AssetStatsPayload,
        usdcPositions: List<InvestmentApi.WithdrawPosition>
    ): Double {
        // Example: managed 500, a DeFiYieldMaximizerAgent row worth 200 and non-placeholder USDC
        // positions of 350 give 500 + 150 = 650; USDC of 100 gives 500, because the excess is
        // floored at zero.
        val base = max(payload.totalValueManagedUsd, 0.0)
        val offChainUsdc = payload.agents
            .firstOrNull { it.agentId.equals("DeFiYieldMaximizerAgent", ignoreCase = true) }
            ?.totalValueUsd?.let { AgentRepository.parseUSDAmount(it) } ?: 0.0
        val onChainUsdc = usdcPositions.filter { !it.isPlaceholder }.sumOf { it.totalAmount.coerceAtLeast(0.0) }
        return base + (onChainUsdc - offChainUsdc).coerceAtLeast(0.0)
    }

    /**
     * Example: totalPnl -12.5 with pnlPercentage -3.4 gives "-$" followed by 12.5 and (3.4%), both
     * as absolute values, then "• Today". A missing totalPnl gives "--", and a missing percentage
     * counts as 0.
     */
    internal fun formatPnl(pnl: WalletApi.ConsumerPnl?): String {
        val value = pnl?.totalPnl ?: return "--"
        val pct = pnl.pnlPercentage ?: 0.0
        val sign = if (value >= 0) "+" else "-"
        return "$sign$" + "${NumberFormat.separator(abs(value))} (${NumberFormat.separator(abs(pct), 2)}%) • Today"
    }

    /**
     * Truncates toward zero, so 42.9 shows "42%".
     */
    internal fun formatRingPercent(value: Double): String =
        "${value.toInt()}%"

    /**
     * Shows the raw score on a ten-times-smaller scale with one decimal: 75 becomes 7.5.
     */
    internal fun formatRiskRing(value: Double): String =
        NumberFormat.separator(value / 10.0, 1)

    /**
     * Values of 1000 or more are shown in thousands with one decimal and a K: 1500 becomes 1.5K.
     * Smaller values have no decimals.
     */
    internal fun formatWhaleScore(value: Double): String =
        if (value >= 1000) "${NumberFormat.separator(value / 1000.0, 1)}K"
        else NumberFormat.separator(value, 0)

    /**
     * Only IOException gets the network message; every other exception gets the generic one.
     */
    private fun friendlyLoadError(e: Exception): String =
        when (e) {
            is IOException -> "Network error. Please try again."
            else -> "Unable to load dashboard. Please try again."
        }
}
