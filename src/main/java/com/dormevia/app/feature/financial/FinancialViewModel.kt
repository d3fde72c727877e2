/*
 * Loads and holds the state of a financial dashboard: balances, profile scores, a PnL tracker per
 * period, a token price chart and an earnings chart. All of it is published through one StateFlow
 * that the UI reads. load resolves the session address and starts the fetches in parallel. It
 * writes the state in two passes and, on success, starts the repeating price and earnings jobs.
 * The tab and period setters then rebuild slices of the state from cached data. Private fields
 * such as the period PnL cache, wallet holdings, agent allocations and today's reward values are
 * written by load and the background jobs, and are read whenever those slices are rebuilt.
 */
package com.dormevia.app.feature.financial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.SessionAddressResolver
import com.dormevia.app.core.network.TokenPriceService
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.network.WalletProfileScores
import com.dormevia.app.core.state.UserDataStore
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.SimpleBLUAIRewardService
import com.dormevia.app.data.repository.NodeRepository
import com.dormevia.app.domain.model.MasterNodeInfo
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Several dependencies and fields are internal rather than private, so other code in the same
 * module can reach them directly.
 */
class FinancialViewModel @Inject constructor(
    internal val walletApi: WalletApi,
    internal val claimService: SimpleBLUAIRewardService,
    private val tokenPriceService: TokenPriceService,
    private val agentRepository: AgentRepository,
    internal val fundingApi: TradingAgentFundingApi,
    private val nodeRepository: NodeRepository,
    internal val userDataStore: UserDataStore,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    /**
     * Every write goes through update, which applies its lambda to the latest value. So load, the
     * price loop and the earnings loops can each change their own fields without dropping each
     * other's.
     */
    internal val _uiState = MutableStateFlow(FinancialUiState())
    val uiState: StateFlow<FinancialUiState> = _uiState.asStateFlow()

    /**
     * Keyed by PnLPeriodTab.apiPeriod and never cleared. An entry is replaced only by a successful
     * refetch, so a failed fetch leaves the older data in place.
     */
    private val periodPnLCache = mutableMapOf<String, WalletApi.WalletProfilePnl>()
    /**
     * Stays null until the 1d consumer PnL returns totalAssets. While it is null, the combined
     * balance shows "--".
     */
    private var walletHoldingsUsd: Double? = null
    /**
     * Managed real-asset value plus the virtual balance clamped at zero, set during load. The
     * tracker also adds it into its total.
     */
    private var agentAllocationsUsd = 0.0
    private var priceRefreshJob: Job? = null
    /**
     * The address plus the first eight token characters. For example, address "0xab" and token
     * "abcdefghij" give "0xab-abcdefgh".
     */
    private var loadedSessionKey: String? = null
    /**
     * Set only after a load succeeds. It decides whether later loads raise the spinners again or
     * only clear the error.
     */
    private var hasLoaded = false

    fun trackPageView() {
        analytics.track("financial_page_view")
    }

    /**
     * Blank tokens are ignored. Otherwise one coroutine resolves the address and fires every
     * fetch. It writes balances and the PnL line once PnL, asset stats and the virtual balance are
     * in. It writes everything else after the remaining results and all tracker periods arrive.
     */
    fun load(
        address: String?,
        token: String?,
        forceRefresh: Boolean = false
    ) {
        if (token.isNullOrBlank()) return
        val sessionKey = "${address.orEmpty()}-${token.take(8)}"
        // A forced refresh always runs. Otherwise the same session after a success is a no-op. A
        // failed load never records the key, so calling again for that session retries.
        if (!forceRefresh && loadedSessionKey == sessionKey && hasLoaded) return

        viewModelScope.launch {
            _uiState.update {
                // After the first success, a reload keeps the current figures on screen and clears
                // only the error.
                if (hasLoaded) {
                    it.copy(errorMessage = null)
                } else {
                    it.copy(
                        balanceLoading = true,
                        agentAllocationsLoading = true,
                        isLoading = true,
                        scoresLoading = true,
                        profileLoading = true,
                        earningsLoading = true,
                        errorMessage = null
                    )
                }
            }

            try {
                // Drops cached user data so the store calls below, which also receive
                // forceRefresh, go back to the network. Asset stats and profile are dropped only
                // for this address.
                if (forceRefresh) {
                    userDataStore.invalidate(UserDataStore.InvalidateScope.PNL)
                    userDataStore.invalidate(UserDataStore.InvalidateScope.SCORES)
                    userDataStore.invalidate(UserDataStore.InvalidateScope.ASSET_STATS, address)
                    userDataStore.invalidate(UserDataStore.InvalidateScope.PROFILE, address)
                    userDataStore.invalidate(UserDataStore.InvalidateScope.CONSUMER_INFO)
                }

                // When no address can be resolved, the flags are cleared and no error is shown.
                val resolvedAddress = SessionAddressResolver.resolve(walletApi, address, token)
                if (resolvedAddress.isNullOrBlank()) {
                    _uiState.update { it.withLoadingCleared() }
                    return@launch
                }

                // All fetches start together. Most are wrapped so a failure becomes null, an empty
                // list or 0.0. Scores and asset stats keep their failure, which is rethrown at
                // await and reaches the catch block and shows an error for the whole page.
                val pnlDeferred = async {
                    runCatching { userDataStore.consumerPnl("1d", token, forceRefresh) }.getOrNull()
                }
                val scoresDeferred = async {
                    runCatching { userDataStore.scores(resolvedAddress, token, forceRefresh) }
                }
                val trendingDeferred = async {
                    runCatching { walletApi.fetchTrendingTokens() }.getOrDefault(emptyList())
                }
                val snapshotsDeferred = async {
                    runCatching { walletApi.fetchRewardSnapshots(resolvedAddress) }.getOrDefault(emptyList())
                }
                val claimDeferred = async {
                    runCatching { claimService.fetchUserReward(resolvedAddress) }.getOrNull()
                }
                val statsDeferred = async {
                    runCatching {
                        userDataStore.assetStats(resolvedAddress, token, AgentRepository.AssetStatsAssetType.REAL, forceRefresh)
                            ?: AgentRepository.AssetStatsPayload.empty
                    }
                }
                val virtualDeferred = async {
                    runCatching { fundingApi.fetchVirtualAccountBalance(resolvedAddress) }.getOrDefault(0.0)
                }
                val defiDeferred = async {
                    runCatching { walletApi.fetchDefiWalletAssets(resolvedAddress, token) }
                        .getOrDefault(WalletApi.DefiWalletAssets.empty)
                }
                val profileInfoDeferred = async {
                    runCatching { userDataStore.consumerInfo(token, forceRefresh) }.getOrNull()
                }
                val profileTabDeferred = async {
                    runCatching { userDataStore.userProfile(resolvedAddress, token, forceRefresh) }.getOrNull()
                }
                // Fills periodPnLCache for every period alongside the other fetches. A failure in
                // one period is swallowed there.
                val trackerDeferred = async { loadAllTrackerPeriods(resolvedAddress) }

                val pnl = pnlDeferred.await()
                walletHoldingsUsd = pnl?.totalAssets
                // getOrThrow rethrows a failed asset-stats fetch. That skips both state passes and
                // lands in the catch block.
                val stats = statsDeferred.await().getOrThrow()
                val virtualAllocationUsd = virtualDeferred.await()
                // A negative virtual balance adds nothing. For example, 1,000 managed plus -50
                // virtual gives 1,000, while plus 50 gives 1,050.
                agentAllocationsUsd = stats.totalValueManagedUsd +
                    virtualAllocationUsd.coerceAtLeast(0.0)
                // First pass: the balance card and the PnL line can render while scores, profile
                // and tracker are still loading.
                _uiState.update {
                    it.copy(
                        totalBalance = combinedBalanceDisplay(),
                        walletHoldingsUsd = walletHoldingsUsd,
                        agentAllocationsUsd = agentAllocationsUsd,
                        balanceLoading = false,
                        agentAllocationsLoading = false,
                        pnlLine = formatPnl(pnl),
                        pnlIsPositive = (pnl?.totalPnl ?: 0.0) >= 0.0,
                        isLoading = false
                    )
                }

                // A scores failure is rethrown here, after the balance pass is already written.
                // The catch block then clears the remaining flags and sets the error.
                val scores = scoresDeferred.await().getOrThrow()
                val social = scores.social
                val activity = scores.activity
                val risk = scores.risk
                val whale = scores.whale
                _uiState.update {
                    it.copy(
                        scoresLoading = false,
                    )
                }
                val defi = defiDeferred.await()
                val consumer = profileInfoDeferred.await()
                val profile = profileTabDeferred.await()
                // The profile-tab photo is used first. The consumer-info photo, passed through
                // resolveMediaURL, is only the fallback.
                val resolvedProfileImageUrl = profile?.photoURL
                    ?: WalletProfileScores.resolveMediaURL(consumer?.photoURL)
                val trending = trendingDeferred.await()
                val snapshots = snapshotsDeferred.await()
                val claimableReward = claimDeferred.await()
                trackerDeferred.await()
                // Runs after every period has been awaited and after the balance fields were set
                // above, so the tracker total uses this load's holdings and allocations.
                applyTrackerPeriod(_uiState.value.pnlPeriod)
                // Second pass: it repeats the balance fields and adds scores, profile, rewards and
                // earnings. A whale score of 1000 or more is divided by 1000, formatted to one
                // decimal and suffixed with K. For example, 12,345 becomes 12.345 formatted plus
                // "K".
                _uiState.update {
                    var updated = it.copy(
                        totalBalance = combinedBalanceDisplay(),
                        walletHoldingsUsd = walletHoldingsUsd,
                        agentAllocationsUsd = agentAllocationsUsd,
                        balanceLoading = false,
                        agentAllocationsLoading = false,
                        pnlLine = formatPnl(pnl),
                        pnlIsPositive = (pnl?.totalPnl ?: 0.0) >= 0.0,
                        socialScore = social?.let {
                            "${it.socialPercent.toInt()}%"
                        } ?: "--",
                        activityScore = activity?.let {
                            "${it.activityPercent.toInt()}%"
                        } ?: "--",
                        riskScore = risk?.let {
                            // The risk text is riskScore divided by ten, to one decimal. The
                            // progress below uses the same division clamped to 0..1. For example,
                            // 7 gives "0.7" and progress 0.7, while 15 gives "1.5" and progress 1.
                            NumberFormat.separator(it.riskScore / 10.0, 1)
                        } ?: "--",
                        socialProgress = ((social?.socialPercent ?: 0.0) / 100.0).toFloat(),
                        activityProgress = ((activity?.activityPercent ?: 0.0) / 100.0).toFloat(),
                        riskProgress = ((risk?.riskScore ?: 0.0) / 10.0)
                            .toFloat()
                            .coerceIn(0f, 1f),
                        whaleScore = whale?.totalScore?.let { score ->
                            if (score >= 1000.0) "${NumberFormat.separator(score / 1000.0, 1)}K"
                            else NumberFormat.separator(score, 0)
                        } ?: "--",
                        profilePhotoURL = resolvedProfileImageUrl,
                        rewardSnapshots = snapshots,
                        trendingTokens = trending,
                        claimReward = claimableReward,
                        isLoading = false,
                        scoresLoading = false,
                        profileLoading = false,
                        earningsLoading = false,
                        socialDetail = social,
                        activityDetail = activity,
                        riskDetail = risk,
                        consumerScore = whale,
                        defiAssets = defi,
                        isPremium = consumer?.isPremium == true
                    )
                    // Built inside the update from the new snapshots and the tab already in state,
                    // so the chart matches the state being written.
                    val series = buildEarningsSeries(snapshots, updated.earningsTab)
                    updated = updated.copy(
                        earningsLabels = series.labels,
                        earningsValues = series.values,
                        earningsHasTodayPoint = series.hasTodayPoint
                    )
                    updated
                }
                // Recorded only after both passes, so any exception above leaves the session
                // unmarked.
                loadedSessionKey = sessionKey
                hasLoaded = true
                // Both jobs start only after a successful load, and each cancels its previous jobs
                // first.
                startPriceRefresh()
                startEarningsLiveUpdates(resolvedAddress)
            } catch (e: Exception) {
                // An IOException gets the network message and anything else gets a generic one.
                // Clearing the flags ensures no spinner stays up after a failure.
                _uiState.update { it.withLoadingCleared().copy(errorMessage = friendlyFinancialError(e)) }
            }
        }
    }

    /** Every loading flag the first load raises, cleared. */
    private fun FinancialUiState.withLoadingCleared() = copy(
        balanceLoading = false,
        agentAllocationsLoading = false,
        isLoading = false,
        scoresLoading = false,
        profileLoading = false,
        earningsLoading = false
    )

    fun setProfileTab(tab: FinancialProfileTab) {
        _uiState.update { it.copy(profileTab = tab) }
    }

    fun setPriceTab(tab: PriceTab) {
        _uiState.update { it.copy(priceTab = tab) }
        // Reloads the chart once right away. The 30-second loop also reads priceTab, so later
        // refreshes follow the new tab too.
        viewModelScope.launch {
            reloadPriceChart()
        }
    }

    /**
     * Rebuilds the series from snapshots already in state; no network call is made.
     */
    fun setEarningsTab(tab: EarningsTab) {
        _uiState.update {
            val series = buildEarningsSeries(it.rewardSnapshots, tab)
            it.copy(
                earningsTab = tab,
                earningsLabels = series.labels,
                earningsValues = series.values,
                earningsHasTodayPoint = series.hasTodayPoint
            )
        }
    }

    fun selectPnLCategory(id: String) {
        // Reads the cached PnL of the current period. If that period has no entry, null is passed
        // on to buildPnLTokenRows.
        val data = periodPnLCache[_uiState.value.pnlPeriod.apiPeriod]
        _uiState.update {
            it.copy(
                selectedCategoryId = id,
                pnlTokenRows = buildPnLTokenRows(data, id)
            )
        }
    }

    fun openClaimModal() {
        _uiState.update { it.copy(showClaimModal = true, claimError = null) }
    }

    fun closeClaimModal() {
        _uiState.update { it.copy(showClaimModal = false) }
    }

    /**
     * Claims, then refetches the reward so the modal closes showing the new figure. A throw from
     * either call keeps the modal open with the exception's message and leaves the old reward
     * shown.
     */
    fun claimBLUAI(address: String?, privateKeyHex: String?) {
        if (address.isNullOrBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isClaiming = true, claimError = null) }
            try {
                claimService.claim(address, privateKeyHex)
                val refreshed = claimService.fetchUserReward(address)
                _uiState.update {
                    it.copy(
                        claimReward = refreshed,
                        showClaimModal = false,
                        isClaiming = false
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isClaiming = false, claimError = e.message) }
            }
        }
    }

    fun setPnlPeriod(
        period: PnLPeriodTab,
        address: String?,
        token: String? = null
    ) {
        // Resetting the category lets applyTrackerPeriod select the top category of the new
        // period's data.
        _uiState.update { it.copy(pnlPeriod = period, selectedCategoryId = null) }
        viewModelScope.launch {
            // If no address resolves, the period has already switched, but the tracker keeps its
            // previous figures.
            val resolvedAddress = SessionAddressResolver.resolve(walletApi, address, token)
                ?: return@launch
            // A cached period is applied at once, with no spinner and no fetch.
            if (periodPnLCache.containsKey(period.apiPeriod)) {
                applyTrackerPeriod(period)
                return@launch
            }
            _uiState.update { it.copy(pnlTrackerLoading = true) }
            // A failed fetch caches nothing, so applyTrackerPeriod then shows "--" and empty lists
            // for this period.
            runCatching {
                walletApi.fetchWalletProfilePnl(resolvedAddress, period.apiPeriod)
            }.getOrNull()?.also { periodPnLCache[period.apiPeriod] = it }
            _uiState.update { it.copy(pnlTrackerLoading = false) }
            applyTrackerPeriod(period)
        }
    }

    /**
     * coroutineScope returns only after every period's fetch has finished. Each fetch is wrapped
     * separately, so one failure cannot cancel the others.
     */
    internal suspend fun loadAllTrackerPeriods(address: String) {
        _uiState.update { it.copy(pnlTrackerLoading = true) }
        coroutineScope {
            PnLPeriodTab.entries.map { period ->
                async {
                    period to runCatching {
                        walletApi.fetchWalletProfilePnl(address, period.apiPeriod)
                    }.getOrNull()
                }
            }.awaitAll().forEach { (period, pnl) ->
                if (pnl != null) {
                    periodPnLCache[period.apiPeriod] = pnl
                }
            }
        }
        _uiState.update { it.copy(pnlTrackerLoading = false) }
    }

    private fun applyTrackerPeriod(period: PnLPeriodTab) {
        // With no cached data for the period, every tracker field falls back to "--", an empty
        // list or zero.
        val data = periodPnLCache[period.apiPeriod] ?: run {
            _uiState.update {
                it.copy(
                    trackerPnl = "--",
                    trackerPnlPct = "--",
                    pnlSlices = emptyList(),
                    allocationSlices = emptyList(),
                    assetTokenRows = emptyList(),
                    pnlTokenRows = emptyList(),
                    profileTotalAssets = 0.0
                )
            }
            return
        }
        val slices = buildCategorySlices(data)
        // Uses the same figures as the balance card. For example, 2,000 in holdings plus 500 in
        // allocations gives 2,500, which is passed to the rows as their total.
        val totalAssets = (walletHoldingsUsd ?: 0.0) + agentAllocationsUsd
        val allRows = buildAssetTokenRows(data, agentAllocationsUsd, totalAssets)
        val allocation = buildAllocationSlicesFromRows(allRows)
        // The slice with the largest totalValue is highlighted. It is also selected unless the
        // user already chose a category. An empty slice list leaves both null.
        val topCategoryId = slices.maxByOrNull { it.totalValue }?.id
        val selectedCategoryId = _uiState.value.selectedCategoryId ?: topCategoryId
        _uiState.update {
            it.copy(
                trackerPnl = data.totalPnl?.let { v -> formatSignedUsd(v) } ?: "--",
                trackerPnlPct = data.pnlPercentage?.let { v -> formatSignedPct(v) } ?: "--",
                trackerPnlPositive = (data.totalPnl ?: 0.0) >= 0.0,
                pnlSlices = slices,
                allocationSlices = allocation,
                assetTokenRows = allRows,
                pnlTokenRows = buildPnLTokenRows(data, selectedCategoryId),
                selectedCategoryId = selectedCategoryId,
                highlightedCategoryId = topCategoryId,
                profileTotalAssets = totalAssets
            )
        }
    }

    private fun combinedBalanceDisplay(): String {
        // An unknown wallet holding hides the whole total rather than showing the allocations
        // alone.
        val holdings = walletHoldingsUsd ?: return "--"
        return "$${NumberFormat.separator(agentAllocationsUsd + holdings)}"
    }

    /**
     * Cancelling the previous loop keeps a single loop alive across reloads. The loop loads at
     * once, then every 30 seconds until it is cancelled.
     */
    private fun startPriceRefresh() {
        priceRefreshJob?.cancel()
        priceRefreshJob = viewModelScope.launch {
            reloadPriceChart()
            while (true) {
                delay(30_000L)
                reloadPriceChart()
            }
        }
    }

    private suspend fun reloadPriceChart() {
        // The spinner shows only while the chart is empty, so refreshing a filled chart does not
        // blank it.
        _uiState.update { it.copy(priceLoading = it.pricePoints.isEmpty()) }
        when (_uiState.value.priceTab) {
            PriceTab.BLUAI -> loadBluaiPrices()
            PriceTab.BLUP -> loadBlupPrices()
        }
        _uiState.update { it.copy(priceLoading = false) }
    }

    private suspend fun loadBluaiPrices() {
        // Any failure yields an empty list. The price then shows "--" and the change shows 0.
        val klines = runCatching {
            tokenPriceService.fetchBLUAIBinanceKlines("0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad")
        }.getOrNull().orEmpty()
        val points = klines.map { point ->
            PricePoint(
                point.time,
                formatTimeLabel(point.time),
                point.close
            )
        }
        val first = points.firstOrNull()?.price ?: 0.0
        val last = points.lastOrNull()?.price ?: 0.0
        // The change is the percent move from the first close to the last. For example, 2.0 to 2.1
        // gives 5; the absolute value is shown and the sign goes into priceChangePositive.
        val change = if (first > 0) ((last - first) / first) * 100 else 0.0
        _uiState.update {
            it.copy(
                pricePoints = points,
                priceDisplay = if (last > 0) NumberFormat.separator(last, 6) else "--",
                priceChangeDisplay = NumberFormat.separator(kotlin.math.abs(change), 2),
                priceChangePositive = change >= 0.0
            )
        }
    }

    private suspend fun loadBlupPrices() {
        val response = runCatching {
            tokenPriceService.fetchBLUPPrices(BLUP_ADDRESS)
        }.getOrNull()
        val now = System.currentTimeMillis()
        // Keeps only points from the last 24 hours on the device clock. A point is dropped if its
        // price does not parse or its time is missing or unparsable.
        val dayAgo = now - 24 * 60 * 60 * 1000L
        val points = response?.prices.orEmpty()
            .mapNotNull { point ->
                val price = point.closePrice?.toDoubleOrNull() ?: return@mapNotNull null
                val time = point.priceTime ?: return@mapNotNull null
                val millis = parseIsoMillis(time) ?: return@mapNotNull null
                if (millis < dayAgo) return@mapNotNull null
                PricePoint(
                    time,
                    formatTimeLabel(millis.toString()),
                    price
                )
            }
            .sortedBy { parseIsoMillis(it.id) ?: 0L }
        // The current price prefers the response's own field, then the last point, then 0, which
        // displays as "--".
        val current = response?.currentPrice?.toDoubleOrNull()
            ?: points.lastOrNull()?.price
            ?: 0.0
        // The response's lastDayChange wins. Only when it is absent or unparsable is the
        // first-to-last percent used.
        val change = response?.lastDayChange?.toDoubleOrNull()
            ?: run {
                val first = points.firstOrNull()?.price ?: 0.0
                val last = points.lastOrNull()?.price ?: 0.0
                if (first > 0) ((last - first) / first) * 100 else 0.0
            }
        _uiState.update {
            it.copy(
                pricePoints = points,
                priceDisplay = if (current > 0) NumberFormat.separator(current, 6) else "--",
                priceChangeDisplay = NumberFormat.separator(kotlin.math.abs(change), 2),
                priceChangePositive = change >= 0.0
            )
        }
    }

    /**
     * Labels and values always have the same length. hasTodayPoint marks that the last entry is
     * the appended live point.
     */
    private data class EarningsSeries(
        val labels: List<String>,
        val values: List<Double>,
        val hasTodayPoint: Boolean
    )

    /**
     * Sorts the snapshots by their date string, labels each as MM/dd and picks the node or stake
     * reward by tab. If any snapshot exists, it appends a today point: the live display value plus
     * the latest snapshot's reward of that kind. For example, a last stake reward of 15 plus a
     * live 1.25 appends 16.25.
     */
    private fun buildEarningsSeries(
        snapshots: List<WalletApi.RewardSnapshot>,
        tab: EarningsTab
    ): EarningsSeries {
        val sorted = snapshots.sortedBy { it.date }
        val labels = sorted.map { earningsLabel(it.date) }.toMutableList()
        val values = sorted.map { snapshot ->
            when (tab) {
                EarningsTab.NODES -> snapshot.nodeReward
                EarningsTab.STAKING -> snapshot.stakeReward
            }
        }.toMutableList()

        var hasTodayPoint = false
        if (labels.isNotEmpty()) {
            labels.add(todayEarningsLabel())
            val latestNode = sorted.lastOrNull()?.nodeReward ?: 0.0
            val latestStake = sorted.lastOrNull()?.stakeReward ?: 0.0
            values.add(
                when (tab) {
                    EarningsTab.NODES -> todayNodeRewardDisplay + latestNode
                    EarningsTab.STAKING -> todayStakeRewardDisplay + latestStake
                }
            )
            hasTodayPoint = true
        }
        return EarningsSeries(labels, values, hasTodayPoint)
    }

    /**
     * Formats the current instant as MM/dd in UTC. This matches the pattern earningsLabel produces
     * for snapshot dates.
     */
    private fun todayEarningsLabel(): String =
        SimpleDateFormat("MM/dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())

    // ── Earnings live-increment state ─────────────────────────────────────────

    private var earningsRefreshJob: Job? = null
    /**
     * Both jobs are replaced on each successful load and cancelled in onCleared.
     */
    private var earningsBlinkJob: Job? = null

    // Target values from the last calculation
    internal var todayNodeRewardTarget: Double = 0.0
    internal var todayStakeRewardTarget: Double = 0.0

    // Currently displayed values
    internal var todayNodeRewardDisplay: Double = 0.0
    /**
     * Added to the latest snapshot reward to form the today point, and reset to zero when the UTC
     * day changes.
     */
    internal var todayStakeRewardDisplay: Double = 0.0

    // Cached node state
    private var userMasterInfo: MasterNodeInfo? = null
    private var masterNodeIsActive: Boolean = false
    /**
     * Inputs to calculateTodayRewards. They keep their defaults or last values when node info
     * fails to load.
     */
    private var activatableCommonNodes: Int = 0

    // UTC date at last refresh, used to detect day rollover
    internal var earningsUtcDate: String = ""

    /**
     * Rebuilds the series from the state's own snapshots and tab, so it picks up the latest
     * display values.
     */
    internal fun refreshEarningsUiState() {
        _uiState.update {
            val series = buildEarningsSeries(it.rewardSnapshots, it.earningsTab)
            it.copy(
                earningsLabels = series.labels,
                earningsValues = series.values,
                earningsHasTodayPoint = series.hasTodayPoint
            )
        }
    }

    internal fun utcDateString(): String {
        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Calendar months start at zero, hence the plus one. The fields are not zero-padded, which
        // is harmless because the string is only compared with its previous value.
        return "${now.get(Calendar.YEAR)}-${now.get(Calendar.MONTH) + 1}-${now.get(Calendar.DAY_OF_MONTH)}"
    }

    /**
     * Compute current UTC-day accumulated rewards for node and stake, broken out
     * separately so the caller can assign to the correct display variable.
     */
    internal fun calculateTodayRewards(snapshots: List<WalletApi.RewardSnapshot>): Pair<Double, Double> {
        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        // Whole seconds since UTC midnight, never negative; for example, 43,200 at noon UTC.
        val secondsSinceMidnight = ((System.currentTimeMillis() - now.timeInMillis) / 1000).coerceAtLeast(0)

        val activeMasterNodes = userMasterInfo?.unlockNode ?: 0
        // The node rate is fixed per-second amounts multiplied by node counts. A master node that
        // is neither delegated nor active contributes nothing, whatever unlockNode holds.
        val masterNodePerSecond = if (masterNodeIsActive) activeMasterNodes * 0.000868 else 0.0
        val commonNodePerSecond = activatableCommonNodes * 3.47e-5

        // For example, two master nodes, no common nodes and 43,200 s give 43,200 × 0.001736,
        // about 75.0.
        val accumulatedNode = secondsSinceMidnight * (masterNodePerSecond + commonNodePerSecond)

        // The stake rate is the average positive day-over-day rise across the last three
        // snapshots. For example, stake rewards 10, 12, 15 give rises 2 and 3, so 2.5 per day, or
        // 1.25 by 43,200 s. If no rise is positive, the stake rate is zero.
        val stakeRatePerSecond = if (snapshots.isNotEmpty()) {
            val sorted = snapshots.sortedBy { it.date }
            // Only the last three snapshots by date count, so there are at most two rises. A
            // single snapshot gives no rise and a zero rate.
            val recent = sorted.takeLast(3)
            val increments = recent.indices.drop(1).mapNotNull { i ->
                val diff = recent[i].stakeReward - recent[i - 1].stakeReward
                if (diff > 0) diff else null
            }
            val avgDaily = if (increments.isNotEmpty()) increments.average()
                           else 0.0
            avgDaily / 86_400.0
        } else 0.0

        val accumulatedStake = secondsSinceMidnight * stakeRatePerSecond
        return Pair(accumulatedNode, accumulatedStake)
    }

    /**
     * Loads the node state, seeds today's rewards and starts the blink and
     * refresh jobs for the earnings chart.
     */
    private fun startEarningsLiveUpdates(address: String) {
        // Cancelling here stops the old loops before the setup coroutine starts new ones.
        earningsRefreshJob?.cancel()
        earningsBlinkJob?.cancel()

        viewModelScope.launch {
            // Node state is optional; rewards start from zero nodes when it fails
            runCatching {
                // Fields are assigned only after both calls return, so a failure in either leaves
                // all three unchanged.
                val masterInfo = nodeRepository.getMasterNodeInfo(address)
                val commonInfo = nodeRepository.getCommonNodeInfo(address)
                userMasterInfo = masterInfo
                activatableCommonNodes = commonInfo?.actualActivatable ?: 0
                masterNodeIsActive = masterInfo.isDelegated || masterInfo.isActive
            }

            // Seed initial UTC date
            earningsUtcDate = utcDateString()

            // Populate initial values so the first blink tick has a baseline
            val (todayNode, todayStake) = calculateTodayRewards(_uiState.value.rewardSnapshots)
            // The target and display values start equal. After that, only the loops below rewrite
            // them.
            todayNodeRewardTarget = todayNode
            todayStakeRewardTarget = todayStake
            todayNodeRewardDisplay = todayNode
            todayStakeRewardDisplay = todayStake

            refreshEarningsUiState()

            // UI blink tick — advances displayed values to the current accumulated rewards
            earningsBlinkJob?.cancel()
            // Every 1.5 s, recomputes the live rewards and redraws the series. If the value for
            // the visible tab grew, it shows the blink for 0.8 s, stretching that round to 2.3 s.
            earningsBlinkJob = viewModelScope.launch {
                while (true) {
                    delay(1_500L)
                    val previous = _uiState.value
                    val prevNode = todayNodeRewardDisplay
                    val prevStake = todayStakeRewardDisplay

                    val (liveNode, liveStake) = calculateTodayRewards(previous.rewardSnapshots)
                    todayNodeRewardDisplay = liveNode
                    todayStakeRewardDisplay = liveStake

                    val isNodeTab = previous.earningsTab == EarningsTab.NODES
                    // Only the visible tab's value decides the blink. A rise on the other tab
                    // redraws silently.
                    val earningsIncreased = if (isNodeTab) liveNode > prevNode else liveStake > prevStake

                    refreshEarningsUiState()

                    if (earningsIncreased) {
                        _uiState.update { it.copy(earningsBlinkVisible = true) }
                        delay(800L)
                        _uiState.update { it.copy(earningsBlinkVisible = false) }
                    }
                }
            }

            // Periodic network refresh
            earningsRefreshJob?.cancel()
            // Every 30 s, checks for a UTC day change and then refetches snapshots. The outer
            // runCatching lets the loop continue after a failed fetch.
            earningsRefreshJob = viewModelScope.launch {
                while (true) {
                    delay(30_000L)
                    runCatching {
                        // UTC-day reset: clear today's values and re-fetch node info
                        val currentDate = utcDateString()
                        // On a new UTC day, today's values are zeroed and node info is reloaded
                        // before the snapshots are fetched.
                        if (currentDate != earningsUtcDate) {
                            earningsUtcDate = currentDate
                            todayNodeRewardDisplay = 0.0
                            todayStakeRewardDisplay = 0.0
                            todayNodeRewardTarget = 0.0
                            todayStakeRewardTarget = 0.0
                            runCatching {
                                val masterInfo = nodeRepository.getMasterNodeInfo(address)
                                val commonInfo = nodeRepository.getCommonNodeInfo(address)
                                userMasterInfo = masterInfo
                                activatableCommonNodes = commonInfo?.actualActivatable ?: 0
                                masterNodeIsActive = masterInfo.isDelegated || masterInfo.isActive
                            }
                        }

                        // Pull latest snapshots from backend
                        val freshSnapshots = walletApi.fetchRewardSnapshots(address)
                        // Recomputes from the fresh snapshots and stores them in state, so the
                        // blink loop and the series use them too.
                        val (computedNode, computedStake) = calculateTodayRewards(freshSnapshots)
                        todayNodeRewardTarget = computedNode
                        todayStakeRewardTarget = computedStake
                        todayNodeRewardDisplay = computedNode
                        todayStakeRewardDisplay = computedStake
                        _uiState.update { it.copy(rewardSnapshots = freshSnapshots) }
                        refreshEarningsUiState()
                    }
                }
            }
        }
    }

    private fun earningsLabel(raw: String): String {
        return runCatching {
            // Parses the first ten characters as yyyy-MM-dd. If that throws or yields null, the
            // last five raw characters are used instead.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(raw.take(10))
            date?.let { SimpleDateFormat("MM/dd", Locale.US).format(it) }
        }.getOrNull() ?: raw.takeLast(5)
    }

    private fun formatTimeLabel(time: String): String {
        // Epoch-millisecond strings become HH:mm in the device time zone; any other string is
        // shown unchanged.
        val millis = time.toLongOrNull()
        return if (millis != null) {
            SimpleDateFormat("HH:mm", Locale.US).format(Date(millis))
        } else {
            time
        }
    }

    private fun parseIsoMillis(value: String): Long? {
        // Accepts a space or a T between date and time and parses the first 19 characters in the
        // device time zone. Failing that, it reads the value as epoch millis, and returns null if
        // both fail.
        val normalized = if (value.contains("T")) value else value.replace(" ", "T")
        return runCatching {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                .parse(normalized.take(19))
                ?.time
        }.getOrNull() ?: value.toLongOrNull()
    }

    private fun formatPnl(pnl: WalletApi.ConsumerPnl?): String {
        // For example, a total of -12.5 with a percent of -3 gives "-$" plus the formatted 12.5,
        // then the absolute percent to two decimals in brackets and " • Today". A null percent
        // counts as 0.
        val total = pnl?.totalPnl ?: return "--"
        val percent = pnl.pnlPercentage ?: 0.0
        val sign = if (total >= 0) "+" else "-"
        return "$sign$${NumberFormat.separator(kotlin.math.abs(total))} (${NumberFormat.separator(kotlin.math.abs(percent), 2)}%) • Today"
    }

    private fun friendlyFinancialError(error: Exception): String {
        return when (error) {
            is IOException -> "Network error. Please try again."
            else -> "Unable to load financial data. Please try again."
        }
    }

    override fun onCleared() {
        // Cancels the three repeating loops, which otherwise never end on their own.
        priceRefreshJob?.cancel()
        earningsRefreshJob?.cancel()
        earningsBlinkJob?.cancel()
        super.onCleared()
    }

    companion object {
        private const val BLUP_ADDRESS = "0x192931b5919b237c4b0cc2b4ef9264d20d9b3b9b"
    }
}
