package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.SessionAddressResolver
import com.dormevia.app.core.network.StakingApi
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.FinancialSwapService
import com.dormevia.app.ui.util.WalletTransactionContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class StakingViewModel @Inject constructor(
    private val stakingApi: StakingApi,
    private val swapService: FinancialSwapService,
    private val bluaiStaking: BLUAIStakingService,
    private val blupStaking: BLUPStakingService,
    private val txService: EVMWalletTransactionService,
    private val walletApi: WalletApi,
    private val analytics: AnalyticsTracker,
) : ViewModel() {

    /**
     * With the default, the event is sent with an empty "from" value.
     */
    fun trackPageView(from: String = "") {
        analytics.track("staking_page_view", mapOf("from" to from))
    }

    private var address: String? = null
    private var hasLoaded = false
    private var historyJob: Job? = null
    private var token: String? = null
    private val _uiState = MutableStateFlow(StakingUiState())
    val uiState: StateFlow<StakingUiState> = _uiState.asStateFlow()

    private val pendingLoadIssues: MutableList<StakingLoadIssue> = mutableListOf()
    private val loadIssuesMutex = Mutex()

    private var resolveTransaction: (suspend (String) -> WalletTransactionContext?)? = null
    private var resolvePrivateKey: (suspend () -> String?)? = null

    fun bind(address: String?, token: String?) {
        // The token is stored at once, but the address is set only after the resolver returns.
        // Calls made before that still see the previous address, or null.
        this.token = token
        viewModelScope.launch {
            val resolved = SessionAddressResolver.resolve(walletApi, address, token)
            if (resolved == null) return@launch
            // A changed address clears hasLoaded so the new address gets a fresh load instead of
            // reusing the previous address's data. A null resolution returns early, keeping the
            // old address and skipping the load.
            if (this@StakingViewModel.address != resolved) hasLoaded = false   // new/different address → reset
            this@StakingViewModel.address = resolved
            load(false)
        }
    }

    fun attachTransactionResolver(resolver: suspend (String) -> WalletTransactionContext?) {
        resolveTransaction = resolver
    }

    fun attachPrivateKeyResolver(resolver: suspend () -> String?) {
        resolvePrivateKey = resolver
    }

    /** The current resolved address once `bind` has run, else null. */
    fun resolvedAddress(): String? = address

    /**
     * This returns null until attachPrivateKeyResolver has been called, or when the resolver
     * itself yields null.
     */
    private suspend fun privateKeyHex(): String? = resolvePrivateKey?.invoke()

    private var bluaiCharts = TabChartBundle()
    private var veBluaiCharts = TabChartBundle()
    private var blupCharts = TabChartBundle()
    private var bluaiRewardBars = TabRewardBars()
    private var veBluaiRewardBars = TabRewardBars()
    private var blupRewardBars = TabRewardBars()

    fun selectTab(tab: StakingTab) {
        _uiState.update { state ->
            val c = chartsForTab(tab)
            val r = rewardBarsForTab(tab)
            // The bluaiChart* fields hold whichever tab's bundle is selected, not only BLUAI data.
            // BLUAI and VEBLUAI fall back to D90 when the current period is not in their own list,
            // while BLUP keeps whatever period was selected.
            state.copy(
                selectedTab = tab,
                selectedPeriod = when (tab) {
                    StakingTab.BLUAI ->
                        if (state.selectedPeriod in LockPeriod.bluaiPeriods) state.selectedPeriod else LockPeriod.D90
                    StakingTab.VEBLUAI ->
                        if (state.selectedPeriod in LockPeriod.veBluaiPeriods) state.selectedPeriod else LockPeriod.D90
                    StakingTab.BLUP -> state.selectedPeriod
                },
                bluaiChartLockedValues = c.lockedValues,
                bluaiChartLockedLabels = c.lockedLabels,
                bluaiChartTotalLocked = c.chartTotalLocked,
                bluaiChartAprValues = c.aprValues,
                bluaiChartAprLabels = c.aprLabels,
                bluaiChartAverageApr = c.chartAverageApr,
                bluaiChartRewardValues = c.rewardValues,
                bluaiChartRewardLabels = c.rewardLabels,
                bluaiChartTotalRewards = c.chartTotalRewards,
                recentBlupReward = if (tab == StakingTab.BLUP) r.recentReward else state.recentBlupReward,
                rewardBarValues = r.values,
                rewardBarLabels = r.labels,
            )
        }
    }

    /**
     * The when must cover every StakingTab, so adding a tab needs a new bundle field and branch
     * here and in rewardBarsForTab.
     */
    private fun chartsForTab(tab: StakingTab): TabChartBundle = when (tab) {
        StakingTab.BLUAI -> bluaiCharts
        StakingTab.VEBLUAI -> veBluaiCharts
        StakingTab.BLUP -> blupCharts
    }

    private fun rewardBarsForTab(tab: StakingTab): TabRewardBars = when (tab) {
        StakingTab.BLUAI -> bluaiRewardBars
        StakingTab.VEBLUAI -> veBluaiRewardBars
        StakingTab.BLUP -> blupRewardBars
    }

    /**
     * This applies the same per-tab mapping as selectTab but leaves selectedPeriod unchanged.
     * recentBlupReward is overwritten only while BLUP is selected and otherwise keeps its last
     * value.
     */
    private fun applyTabChartsToState(state: StakingUiState): StakingUiState {
        val c = chartsForTab(state.selectedTab)
        val r = rewardBarsForTab(state.selectedTab)
        return state.copy(
            bluaiChartLockedValues = c.lockedValues,
            bluaiChartLockedLabels = c.lockedLabels,
            bluaiChartTotalLocked = c.chartTotalLocked,
            bluaiChartAprValues = c.aprValues,
            bluaiChartAprLabels = c.aprLabels,
            bluaiChartAverageApr = c.chartAverageApr,
            bluaiChartRewardValues = c.rewardValues,
            bluaiChartRewardLabels = c.rewardLabels,
            bluaiChartTotalRewards = c.chartTotalRewards,
            recentBlupReward = if (state.selectedTab == StakingTab.BLUP) r.recentReward else state.recentBlupReward,
            rewardBarValues = r.values,
            rewardBarLabels = r.labels,
        )
    }

    fun selectPeriod(period: LockPeriod) {
        _uiState.update { it.copy(selectedPeriod = period) }
    }

    fun toggleDetails() {
        _uiState.update { it.copy(mobileShowDetails = !it.mobileShowDetails) }
    }

    fun updateBluaiAmount(v: String) {
        _uiState.update { it.copy(stakeBLUAIAmount = normalizeStakeAmountInput(v)) }
    }

    fun updateBlupAmount(v: String) {
        _uiState.update { it.copy(stakeBLUPAmount = normalizeStakeAmountInput(v)) }
    }

    fun updateVeAmount(v: String) {
        _uiState.update { it.copy(stakeVeAmount = normalizeStakeAmountInput(v)) }
    }

    /** Trims the input and collapses any numeric zero (e.g. "0.00") to "0". */
    private fun normalizeStakeAmountInput(raw: String): String {
        // A blank input becomes the empty string. Any numeric zero such as "0.00" becomes "0".
        // Other text, including non-numeric text, is kept trimmed but otherwise unchanged.
        val t = raw.trim()
        if (t.isEmpty()) return t
        val v = t.toDoubleOrNull()
        if (v != null) {
            if (v == 0.0) return "0"
        }
        return t
    }
}
