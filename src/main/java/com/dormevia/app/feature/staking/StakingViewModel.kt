/*
 * Holds the staking screen's state for the BLUAI, veBLUAI and BLUP tabs in one StateFlow, and runs
 * the loads and wallet actions that change it. After bind resolves an address, load takes a
 * snapshot, builds chart and reward-bar bundles per tab into private fields, and publishes one
 * combined state through a compare-and-set loop. selectTab and applyTabChartsToState copy the
 * selected tab's bundle into the shared chart fields. Wallet actions check the input, get signing
 * data from resolvers attached by the caller, call a staking service or the API, then force a
 * reload. Fetch failures passed to loadValue or noteSkipped are collected under a mutex and
 * published with the load result, while history sheets load in their own cancellable job.
 */
package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.BluaiStakingDailyStat
import com.dormevia.app.core.network.DailyRewardItem
import com.dormevia.app.core.network.SessionAddressResolver
import com.dormevia.app.core.network.StakeApyDto
import com.dormevia.app.core.network.StakeRecordItem
import com.dormevia.app.core.network.StakeRecordsPage
import com.dormevia.app.core.network.StakingApi
import com.dormevia.app.core.network.StakingChartStatsDto
import com.dormevia.app.core.network.StakingDailyStat
import com.dormevia.app.core.network.UserStakeInfoDto
import com.dormevia.app.core.network.VeBluaiCanClaimDto
import com.dormevia.app.core.network.VeBluaiClaimRecordItem
import com.dormevia.app.core.network.VeBluaiClaimRecordsPage
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.FinancialSwapService
import com.dormevia.app.core.wallet.WalletBackend
import com.dormevia.app.ui.util.WalletTransactionContext
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Staking ViewModel — managing veBLUAI + BLUP staking state.
 */
@HiltViewModel
class StakingViewModel @Inject constructor(
    internal val stakingApi: StakingApi,
    internal val swapService: FinancialSwapService,
    internal val bluaiStaking: BLUAIStakingService,
    internal val blupStaking: BLUPStakingService,
    private val txService: EVMWalletTransactionService,
    private val walletApi: WalletApi,
    private val analytics: AnalyticsTracker,
) : ViewModel() {

    fun trackPageView(from: String = "") {
        // Records a page-view event with its entry point; an empty string is sent when no source
        // is given.
        analytics.track("staking_page_view", mapOf("from" to from))
    }

    // 关联的钱包地址
    private var address: String? = null
    /**
     * Set only after a load succeeds, and cleared by bind when the resolved address changes. While
     * it is true, load without forceRefresh returns at once, and forced loads mark isRefreshing
     * instead of the full isLoading state.
     */
    private var hasLoaded = false
    /**
     * The running history-sheet load. openHistory cancels it before starting another and
     * closeHistory cancels it, so a finished stale load cannot overwrite the records of a newer
     * sheet.
     */
    private var historyJob: Job? = null
    /**
     * Session token from bind. Without it the API-backed veBLUAI reads give empty pages or Empty
     * history, and stakeVeBLUAI, claimVeBLUai and withdrawVeBLUAI show an error or return early.
     */
    internal var token: String? = null
    /**
     * Every write goes through update or compareAndSet, so coroutines running at the same time
     * don't overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(StakingUiState())
    val uiState: StateFlow<StakingUiState> = _uiState.asStateFlow()

    /**
     * Issues gathered during the current load. It is cleared when each load starts and copied into
     * loadIssues when the result or the failure is published. It is only touched while holding
     * loadIssuesMutex.
     */
    private val pendingLoadIssues: MutableList<StakingLoadIssue> = mutableListOf()
    /**
     * A suspending Mutex, so a coroutine waiting to record or read issues suspends instead of
     * blocking a thread.
     */
    private val loadIssuesMutex = Mutex()

    /**
     * The first source of signing data in requireSigningContext. resolvePrivateKey is asked only
     * when this resolver is absent or returns null.
     */
    private var resolveTransaction: (suspend (String) -> WalletTransactionContext?)? = null
    private var resolvePrivateKey: (suspend () -> String?)? = null

    /**
     * Stores the token at once, then resolves the session address in a coroutine. A null result
     * leaves the previous address and state untouched. Because load(false) does nothing once the
     * same address has loaded, binding the same address again does not refetch.
     */
    fun bind(address: String?, token: String?) {
        this.token = token
        viewModelScope.launch {
            val resolved = SessionAddressResolver.resolve(walletApi, address, token)
            if (resolved == null) return@launch
            if (this@StakingViewModel.address != resolved) hasLoaded = false   // new/different address → reset
            this@StakingViewModel.address = resolved
            load(false)
        }
    }

    /**
     * With no resolver attached, requireSigningContext falls back to the private-key resolver, and
     * if that also yields nothing it reports a backend-specific session error.
     */
    fun attachTransactionResolver(resolver: suspend (String) -> WalletTransactionContext?) {
        resolveTransaction = resolver
    }

    fun attachPrivateKeyResolver(resolver: suspend () -> String?) {
        resolvePrivateKey = resolver
    }

    /** The current resolved address once `bind` has run, else null. */
    fun resolvedAddress(): String? = address

    private suspend fun privateKeyHex(): String? = resolvePrivateKey?.invoke()

    /**
     * Chart bundles per tab, rebuilt by each successful load and empty before the first one. The
     * UI sees only the selected tab's bundle, copied into the shared bluaiChart* fields.
     */
    private var bluaiCharts = TabChartBundle()
    private var veBluaiCharts = TabChartBundle()
    private var blupCharts = TabChartBundle()
    /**
     * Reward-bar series per tab, replaced together with the chart bundles after each successful
     * load.
     */
    private var bluaiRewardBars = TabRewardBars()
    private var veBluaiRewardBars = TabRewardBars()
    private var blupRewardBars = TabRewardBars()

    /**
     * Switches the tab and, in the same atomic update, swaps in that tab's chart and reward-bar
     * data. The selected period is kept if it is allowed on the new tab, otherwise it resets to
     * D90. For example, a period outside LockPeriod.veBluaiPeriods becomes D90 on the veBLUAI tab,
     * while the BLUP tab keeps any period.
     */
    fun selectTab(tab: StakingTab) {
        _uiState.update { state ->
            val c = chartsForTab(tab)
            // recentBlupReward is replaced only when the BLUP tab is chosen; the other tabs keep
            // the last BLUP figure instead of the BLUAI or veBLUAI recent value.
            val r = rewardBarsForTab(tab)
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
     * Returns the bundle from the last successful load, or an empty default bundle before any
     * load.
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
     * Applies the same mapping as selectTab to a state built elsewhere. load uses it to publish
     * fresh chart data for whichever tab is selected when its compare-and-set succeeds, without
     * changing the tab or the period.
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

    /**
     * Accepts any period; only selectTab checks the period against the list allowed for the tab.
     */
    fun selectPeriod(period: LockPeriod) {
        _uiState.update { it.copy(selectedPeriod = period) }
    }

    fun toggleDetails() {
        _uiState.update { it.copy(mobileShowDetails = !it.mobileShowDetails) }
    }

    /**
     * Stores normalized text; parsing, the minimum and the balance checks happen only when the
     * stake action runs.
     */
    fun updateBluaiAmount(v: String) {
        _uiState.update { it.copy(bluaiStakeAmount = normalizeStakeAmountInput(v)) }
    }

    fun updateBlupAmount(v: String) {
        _uiState.update { it.copy(blupStakeAmount = normalizeStakeAmountInput(v)) }
    }

    fun updateVeAmount(v: String) {
        _uiState.update { it.copy(veStakeAmount = normalizeStakeAmountInput(v)) }
    }

    /** Trims the input and collapses any numeric zero (e.g. "0.00") to "0". */
    private fun normalizeStakeAmountInput(raw: String): String {
        val t = raw.trim()
        if (t.isEmpty()) return t
        // Text that doesn't parse passes through unchanged, so "abc" stays "abc" and is rejected
        // later by the stake action. A nonzero number keeps the user's trimmed text, so " 12.50 "
        // becomes "12.50".
        val v = t.toDoubleOrNull()
        if (v != null) {
            if (v == 0.0) return "0"
        }
        return t
    }

    fun openInteraction(sheet: StakingInteraction) {
        _uiState.update { it.copy(activeInteraction = sheet) }
    }

    /**
     * Every sheet close forces a reload, so balances reflect any action taken in the sheet, even
     * when nothing was done.
     */
    fun closeInteraction() {
        _uiState.update { it.copy(activeInteraction = null) }
        load(forceRefresh = true)
    }

    /**
     * The sheet opens only after the refresh finishes. With no bound address it opens at once with
     * the old-BLUP balance already held in state.
     */
    fun openOldBlupClaimModal() {
        viewModelScope.launch {
            // Refresh the old BLUP data shown in the modal before opening it
            val addr = address
            if (addr != null) {
                refreshOldBlupModalData(addr)
            }
            // Opens even when the refresh reads fail, because refreshOldBlupModalData then falls
            // back to the stored balance and reports no stake capability.
            _uiState.update { it.copy(activeInteraction = StakingInteraction.OldBlupClaim) }
        }
    }

    fun openUnclaimBlupModal() {
        _uiState.update { it.copy(activeInteraction = StakingInteraction.UnclaimBlup) }
    }

    /**
     * Returns without any feedback when no address is bound. The claim uses the signing address,
     * which may differ from the bound address if the transaction resolver returns another one.
     */
    fun claimOldBlupFromModal() {
        val addr = address ?: return
        // Captured before launching so the success message shows the balance the user saw
        val claimBalance = _uiState.value.oldBlupBSCBalance
        viewModelScope.launch {
            _uiState.update { it.copy(isActionLoading = true) }
            beginWalletAction(addr)
            try {
                // A null context means requireSigningContext has already set an error banner, so
                // only the busy flag needs resetting before leaving; the finally block still
                // clears the wallet hint.
                val signing = requireSigningContext() ?: run {
                    _uiState.update { it.copy(isActionLoading = false) }
                    return@launch
                }

                // The claimed amount is decided by the staking service; claimBalance only feeds
                // the toast and the success sheet.
                blupStaking.claimOldBLUP(signing.address, signing.privateKeyHex)
                showToast("Successfully claimed ${NumberFormat.separator(claimBalance, 0)} BLUP")
                _uiState.update {
                    it.copy(
                        isActionLoading = false,
                        activeInteraction = StakingInteraction.ClaimSuccess(claimBalance, false, "BLUP")
                    )
                }
                // The reload runs after the success sheet is set. load never touches
                // activeInteraction, so the ClaimSuccess sheet stays open while the new balances
                // arrive.
                load(forceRefresh = true)
            } catch (error: Exception) {
                // The sheet stays open on failure so the error shows where the user acted; only
                // isActionLoading is reset.
                _uiState.update {
                    it.copy(isActionLoading = false, errorMessage = formatActionError(error, "Claim failed"))
                }
            } finally {
                // Runs on success, on failure and on the early return inside try, clearing any
                // hint set by beginWalletAction.
                endWalletAction()
            }
        }
    }

    /**
     * Stakes the whole old-BLUP balance held in state, floored to 10 decimals. The third argument
     * is true only when a new-token balance exists. Both values are read after the signing context
     * resolves, so they reflect any load that finished in the meantime.
     */
    fun stakeOldBlupFromModal() {
        val addr = address ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isActionLoading = true) }
            beginWalletAction(addr)
            try {
                val ctx = requireSigningContext() ?: run {
                    _uiState.update { it.copy(isActionLoading = false) }
                    return@launch
                }
                // Flooring trims extra digits without rounding up: 12.345678901234 becomes
                // 12.3456789012.
                val amount = truncateTokenAmount(_uiState.value.oldBlupBSCBalance)
                blupStaking.stakeOldTokens(
                    ctx.address,
                    amount,
                    _uiState.value.newBlupBalance > 0.0,
                    ctx.privateKeyHex,
                )
                // The toast shows the amount with 0 decimals, while the amount actually sent keeps
                // up to 10.
                showToast("Successfully staked ${NumberFormat.separator(amount, 0)} BLUP")
                _uiState.update {
                    it.copy(isActionLoading = false, activeInteraction = StakingInteraction.StakeSuccess)
                }
                load(true)
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isActionLoading = false, errorMessage = formatActionError(e, "Stake failed"))
                }
            } finally {
                endWalletAction()
            }
        }
    }

    /** Withdraw all BLUP stake from the staking modal with snapshot read amount (includes rewards). */
    fun unstakeBlupFromModal() {
        // Both figures are captured before launching, so the message and the success sheet report
        // principal plus rewards as they were shown; for example, a stake of 1000 with 12.5 in
        // rewards reports 1012.5. This action toggles isLoading, not isActionLoading as the claim
        // actions do.
        val owner = address ?: return
        val returnedBlup = _uiState.value.currentStakeAmount
        val amountRead = (_uiState.value.currentStakeRewards + returnedBlup)
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true,
                )
            }
            beginWalletAction(owner)
            try {
                val signing = requireSigningContext() ?: run {
                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }
                // unstakeAll takes no amount; amountRead is used only for the message and the
                // sheet.
                blupStaking.unstakeAll(signing.address, signing.privateKeyHex)
                val msg = "Successfully withdrawn ${NumberFormat.separator(amountRead, 2)} BLUP"
                showToast(
                    msg,
                )
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        activeInteraction = StakingInteraction.ClaimSuccess(
                            balance = amountRead,
                            isWithdraw = true,
                            tokenLabel = "BLUP",
                        ),
                    )
                }
                load(forceRefresh = true)
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = formatActionError(e, "Withdraw failed"),
                    )
                }
            } finally {
                endWalletAction()
            }
        }
    }

    /**
     * BLUAI_CLAIM only opens the sheet. It cancels any running history load and shows the claim
     * records that load already put in veBluaiClaimHistory. Every other sheet cancels the previous
     * job, then loads its records on the IO dispatcher before applying them.
     */
    fun openHistory(sheet: StakingHistory) {
        if (sheet == StakingHistory.BLUAI_CLAIM) {
            historyJob?.cancel()
            historyJob = null
            _uiState.update { it.copy(activeHistory = StakingHistory.BLUAI_CLAIM, historyLoading = false) }
            return
        }
        historyJob?.cancel()
        val job = viewModelScope.launch {
            _uiState.update {
                it.copy(activeHistory = sheet, historyLoading = true)
            }
            try {
                val loaded = withContext(Dispatchers.IO) { loadStakingHistory(sheet) }
                applyHistoryData(sheet, loaded)
                _uiState.update { it.copy(historyLoading = false) }
            } catch (cancelled: CancellationException) {
                _uiState.update { it.copy(historyLoading = false) }
                throw cancelled
            } catch (e: Exception) {
                // Other failures are not reported; only the loading flag is cleared.
                _uiState.update { it.copy(historyLoading = false) }
            } catch (e: Throwable) {
                // Errors that are not Exceptions also clear the flag, but they are rethrown
                // instead of being swallowed.
                _uiState.update { it.copy(historyLoading = false) }
                throw e
            }
        }
        historyJob = job
    }

    /** Cancels history loading and closes the staking action history sheet. */
    fun closeHistory() {
        // Records loaded earlier stay in state after closing; only the job and activeHistory are
        // cleared.
        historyJob?.cancel()
        historyJob = null
        _uiState.update {
            it.copy(
                activeHistory = null
            )
        }
    }

    /** Clears the latest error banner. */
    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /** Removes the last action feedback message. */
    fun clearActionMessage() {
        _uiState.update { it.copy(actionMessage = null) }
    }

    fun clearToast() {
        _uiState.update { it.copy(toastMessage = null, toastIsError = false) }
    }

    /**
     * Only the latest toast is kept; a second toast before clearToast replaces the first and its
     * error flag.
     */
    private fun showToast(message: String, isError: Boolean = false) {
        _uiState.update {
            it.copy(
                toastMessage = message,
                toastIsError = isError
            )
        }
    }

    /**
     * The banner text stays until clearError, or until the next load clears errorMessage when it
     * starts.
     */
    private fun showError(message: String) {
        _uiState.update {
            it.copy(
                errorMessage = message
            )
        }
    }

    /**
     * Sets the confirmation hint only for the WALLET_CONNECT backend; every other backend leaves
     * walletActionHint unchanged. Each caller here pairs this with endWalletAction in a finally
     * block.
     */
    private suspend fun beginWalletAction(forAddress: String) {
        if (txService.resolveBackend(forAddress) == WalletBackend.WALLET_CONNECT) {
            _uiState.update {
                it.copy(
                    walletActionHint = "Confirm in MetaMask, then return to DormeVia. Staking may require approve + stake."
                )
            }
        }
    }

    private fun endWalletAction() {
        _uiState.update { it.copy(walletActionHint = null) }
    }

    // Uses the first non-blank message in the cause chain, else the throwable's own summary.
    private fun formatActionError(error: Throwable, fallback: String): String {
        // Walks from the error through its causes. For example, an exception with a blank message
        // that wraps one saying "Gas estimation failed: x" yields the inner message. When no
        // message exists anywhere, toString is used without its class-name prefix. If toString is
        // only the class name, the fallback is returned without humanizing.
        val rawMessage = generateSequence(error) { it.cause }
            .mapNotNull { throwable ->
                throwable.message
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
            }
            .firstOrNull()
            ?: error.toString()
                .trim()
                .takeIf { it.isNotEmpty() && it != error.javaClass.name }
                ?.let { description ->
                    val prefix = "${error.javaClass.name}: "
                    if (description.startsWith(prefix)) description.removePrefix(prefix) else description
                }
            ?: return fallback

        return humanizeActionError(rawMessage, fallback)
    }

    /**
     * Checks run in order and the first match wins. A revert under the fallback "Stake failed"
     * becomes "Stake failed on chain. Please try again.", while under "Withdraw failed" it becomes
     * the generic on-chain text. "No claimable rewards" messages pass through unchanged. A message
     * starting with 0x and at least 66 characters long is replaced by the fallback, and anything
     * else is shown as it is.
     */
    private fun humanizeActionError(rawMessage: String, fallback: String): String = when {
        rawMessage.contains("Transaction reverted", ignoreCase = true) ->
            when {
                fallback.contains("Claim", ignoreCase = true) -> "Claim failed on chain. Please try again."
                fallback.contains("Stake", ignoreCase = true) -> "Stake failed on chain. Please try again."
                else -> "Transaction failed on chain."
            }
        rawMessage.contains("Gas estimation failed", ignoreCase = true) ->
            when {
                fallback.contains("Claim", ignoreCase = true) -> "Claim failed: unable to estimate gas for this claim."
                fallback.contains("Stake", ignoreCase = true) -> "Stake failed: unable to estimate gas for this stake."
                else -> "Unable to estimate gas for this transaction."
            }
        rawMessage.contains("No claimable rewards", ignoreCase = true) -> rawMessage
        rawMessage.startsWith("0x") && rawMessage.length >= 66 -> fallback
        else -> rawMessage
    }

    /**
     * Tries resolveTransaction first, then resolvePrivateKey, treating a blank key as missing; the
     * key path pairs the key with the session address. Callers sign with the address in the
     * returned context. On failure it sets an error for the detected backend and returns null, so
     * callers only reset their own busy flag.
     */
    private suspend fun requireSigningContext(): SigningContext? {
        val sessionAddress = address
        if (sessionAddress.isNullOrBlank()) {
            showError("Wallet address unavailable")
            return null
        }
        val context = resolveTransaction?.invoke(sessionAddress)
            ?: resolvePrivateKey?.invoke()
                ?.takeIf { it.isNotBlank() }
                ?.let { WalletTransactionContext(address = sessionAddress, privateKeyHex = it) }
        if (context != null) {
            return SigningContext(context.address, context.privateKeyHex)
        }
        // The backend lookup here only picks the error text; signing is not retried.
        when (txService.resolveBackend(sessionAddress)) {
            WalletBackend.METAMASK ->
                showError("MetaMask session expired. Reconnect the same wallet used at login.")
            WalletBackend.WALLET_CONNECT ->
                showError("WalletConnect session expired. Reconnect the same wallet used at login.")
            WalletBackend.LOCAL ->
                showError("Please unlock your local wallet to continue.")
            // The message includes only the first 10 characters of the address.
            WalletBackend.NONE ->
                showError("No signing wallet for ${sessionAddress.take(10)}…. Connect the same wallet used at login.")
        }
        return null
    }

    /** Loads all staking data for the current address and publishes it to the UI state. */
    fun load(forceRefresh: Boolean = false) {
        // Returns silently before bind has resolved an address, and, without forceRefresh, once a
        // load has succeeded.
        val addr = address ?: return
        if (!forceRefresh && hasLoaded) return
        viewModelScope.launch {
            // Reset at the start of each load so issues from a previous load are not published
            // again.
            loadIssuesMutex.withLock { pendingLoadIssues.clear() }
            // Full loading is shown only before the first success. Later forced loads, such as the
            // one after closing a sheet, give isLoading false and isRefreshing true.
            val showFullLoading = !hasLoaded
            _uiState.update {
                it.copy(
                    isLoading = showFullLoading,
                    detailsLoading = true,
                    errorMessage = null,
                    isRefreshing = forceRefresh && !showFullLoading
                )
            }
            try {
                // The snapshot is awaited in its own scope; any exception from it lands in the
                // catch below and is published as a failed state.
                val raw = coroutineScope {
                    loadStakingSnapshot(addr)
                }

                val onChain = raw.onChain
                val veData = raw.ve
                val veClaimRecordsFlat = raw.claimRecords

                // Sum of every flat claim record's amount, published as claimedSum.
                val totalClaimedAmount = veClaimRecordsFlat.sumOf { it.amount }

                val veTransformedStats = transformDailyStats(raw.veDailyStats)
                val blupTransformedStats =
                    transformDailyStats(raw.blupStats)

                // A missing date gives an empty label, because formatChartDate returns strings
                // without three parts unchanged, and a missing cumulative value plots as 0.
                val bluaiLockedPoints = (raw.bluaiLockedStats ?: emptyList()).map { d ->
                    ChartPoint(
                        label = formatChartDate(d.date ?: ""),
                        value = d.cumulativeStaked ?: 0.0
                    )
                }
                bluaiCharts = buildBluaiCharts(
                    lockedDaily = bluaiLockedPoints,
                    globalStaked = onChain.bluaiGlobalStaked,
                    aprSeries = onChain.bluaiAprSeries,
                    rewardSeries = onChain.bluaiRewardSeries
                )

                veBluaiCharts = buildApiCharts(
                    stats = veTransformedStats,
                    totalStaked = raw.veDailyStats?.total_staked,
                    totalReward = raw.veDailyStats?.total_reward
                )

                blupCharts = buildApiCharts(
                    stats = blupTransformedStats,
                    totalStaked = raw.blupStats?.total_staked,
                    totalReward = raw.blupStats?.total_reward
                )

                // BLUAI reward bars come from the on-chain user reward series. When that series is
                // null both lists are empty and recentReward keeps its default of 0.
                bluaiRewardBars = TabRewardBars(
                    values = onChain.bluaiUserRewards?.dailyRewards?.map { it.totalReward } ?: emptyList(),
                    labels = onChain.bluaiUserRewards?.dailyRewards?.map { formatChartDate(it.date) } ?: emptyList()
                )

                // The veBLUAI bars come from the daily rewards in the API's user info; a null
                // userInfo gives empty bars.
                veBluaiRewardBars = buildVeRewardBars(raw.userInfo?.dailyRewards)

                blupRewardBars = buildBlupRewardBars(blupTransformedStats.reversedDailyStats)

                // Only open positions count towards the staked total; closed ones stay in
                // bluaiPositions for the history view.
                val bluaiStaked = onChain.unlocked.positions.filter { !it.closed }.sumOf { it.principal }

                val bluaiTotalReward = onChain.bluaiUserRewards?.totalReward ?: 0.0
                // Claimed so far equals total earned minus what is still pending, never below
                // zero: a total of 50 with 12 pending gives 38, and 60 pending gives 0.
                val bluaiTotalClaimed = max(0.0, bluaiTotalReward - onChain.bluaiPending)

                // Both API figures are strings; missing or unparseable values count as 0, so
                // veBLUAITotalRewards can still be their sum.
                val veClaimed = veData.veClaimPage?.totalClaimedAmount?.toDoubleOrNull() ?: 0.0
                val veAvailable = veData.canClaim?.totalReward?.toDoubleOrNull() ?: 0.0

                // Counts only records whose status equals "active", ignoring case; unparseable
                // amounts add 0. This sum is used only when the on-chain current stake is null.
                val veStakedAmount = veData.stakePage?.results.orEmpty()
                    .filter { it.status?.equals("active", ignoreCase = true) == true }
                    .sumOf { it.amount?.toDoubleOrNull() ?: 0.0 }
                val curStake = onChain.currentStake
                val blupStakedAmount = curStake?.amount ?: veStakedAmount
                // Takes the largest of three reward figures: rewards accumulated on the current
                // stake, pending rewards on chain, and the sum of reward_total over active API
                // records. For example 1.5, 2.0 and 3.2 give 3.2.
                val blupPending = max(
                    curStake?.accumulatedRewards ?: 0.0,
                    max(
                        onChain.pendingBlupRewards,
                        veData.stakePage?.results.orEmpty()
                            .filter { it.status?.equals("active", ignoreCase = true) == true }
                            .sumOf { it.reward_total?.toDoubleOrNull() ?: 0.0 }
                    )
                )

                // The same API strings fill apy90 through apy1460 as text and veApy90 through
                // veApy1460 as doubles; unparseable values become null only in the doubles.
                val apyState = raw.apy

                // Plans are mapped by list position to the 90, 180, 365 and 1460 fields; a shorter
                // list leaves the remaining fields null.
                val bluaiPlansTemp = onChain.bluaiPlans
                // Supplies blupAverageApy, which falls back to 0.25 when the BLUP stats are null.
                val blupLRC = raw.blupStats

                // Compare-and-set loop: the state is rebuilt from the latest value and retried
                // until no other update got in between, so a tab switch or toast made during the
                // load is not lost. applyTabChartsToState runs inside the loop, so the charts
                // match the tab in the state that wins.
                while (true) {
                    val current = _uiState.value
                    // Issues are read again on every retry, so any recorded in the meantime are
                    // included.
                    val loadIssues = loadIssuesMutex.withLock { pendingLoadIssues.toList() }
                    val newState = current.copy(
                        isLoading = false,
                        detailsLoading = false,

                        userBLUAIBalance = onChain.bluaiBal,
                        totalBLUPBalance = onChain.oldBlup + onChain.newBlup,
                        bluaiUserTotalStake = bluaiStaked,

                        veBluaiReward = raw.userInfo?.blu_reward?.toDoubleOrNull() ?: 0.0,
                        veBluaiRewardRaw = raw.userInfo?.blu_reward ?: "0",

                        veBluaiStaked = raw.userInfo?.total_staked?.toDoubleOrNull() ?: 0.0,
                        currentStakeAmount = blupStakedAmount,
                        currentStakeRewards = blupPending,

                        apy90 = apyState?.apy_90,
                        apy180 = apyState?.apy_180,
                        apy365 = apyState?.apy_365,
                        apy1095 = apyState?.apy_1095,
                        apy1460 = apyState?.apy_1460,

                        bluaiApy90 = bluaiPlansTemp.getOrNull(0)?.aprPercent,
                        bluaiApy180 = bluaiPlansTemp.getOrNull(1)?.aprPercent,
                        bluaiApy365 = bluaiPlansTemp.getOrNull(2)?.aprPercent,
                        bluaiApy1460 = bluaiPlansTemp.getOrNull(3)?.aprPercent,

                        veApy90 = apyState?.apy_90?.toDoubleOrNull(),
                        veApy180 = apyState?.apy_180?.toDoubleOrNull(),
                        veApy365 = apyState?.apy_365?.toDoubleOrNull(),
                        veApy1095 = apyState?.apy_1095?.toDoubleOrNull(),
                        veApy1460 = apyState?.apy_1460?.toDoubleOrNull(),

                        stakeRecords = veData.stakePage?.results.orEmpty(),
                        veBluaiStakeRecords = veData.stakePage?.results.orEmpty(),
                        veBluaiWithdrawableAmount = veData.stakePage?.withdrawable_amount?.toDoubleOrNull() ?: 0.0,

                        blupAverageApy = blupLRC?.average_apy ?: 0.25,
                        bluaiTotalRewards = bluaiTotalReward,
                        bluaiPendingRewards = onChain.bluaiPending,
                        bluaiCanWithdraw = onChain.unlocked.totalPrincipal,
                        userBluaiClaimedReward = bluaiTotalClaimed,

                        veBLUAITotalRewards = veClaimed + veAvailable,
                        veBLUAITotalClaimedRewards = veClaimed,
                        veBLUAIAvailableRewards = veAvailable,
                        veBLUAIToBLUAICanClaim = (veData.canClaim?.can_claim == true),
                        claimedSum = totalClaimedAmount,

                        bluaiPositions = onChain.unlocked.positions,
                        veBluaiClaimHistory = veData.veClaimPage?.results.orEmpty(),
                        blupClaimHistory = veClaimRecordsFlat,

                        loadIssues = loadIssues,
                        isRefreshing = false,

                        oldBlupBSCBalance = onChain.oldBlup,
                        newBlupBalance = onChain.newBlup,
                        canStakeOldBLUP = onChain.canStakeOld
                    )
                    val appliedState = applyTabChartsToState(newState)
                    if (_uiState.compareAndSet(current, appliedState)) {
                        break
                    }
                }
                // Set only after publishing. A failed first load therefore still lets the next
                // non-forced load run, and that load still shows full loading.
                hasLoaded = true
            } catch (e: Exception) {
                // Cancellation is rethrown without publishing a failed state.
                if (e is CancellationException) throw e
                // Same compare-and-set loop as the success path, but only the loading flags, the
                // error message and the issues change; the data from the previous load stays in
                // state.
                while (true) {
                    val current = _uiState.value
                    val loadIssues = loadIssuesMutex.withLock { pendingLoadIssues.toList() }
                    val failedState = current.copy(
                        isLoading = false,
                        detailsLoading = false,
                        errorMessage = e.message,
                        loadIssues = loadIssues,
                        isRefreshing = false
                    )
                    if (_uiState.compareAndSet(current, failedState)) break
                }
            }
        }
    }

    // Loads the veBLUAI can-claim status, claim records and stake records in parallel.
    internal suspend fun fetchVeBluaiBundle(addr: String): VeBluaiLoadBundle = coroutineScope {
        // The token is read once, so all three requests use the same value. Without a token the
        // record pages are empty, while can-claim is still requested by address. Every request is
        // wrapped in runCatching, so a request failure becomes null or an empty page instead of
        // failing the bundle.
        val tok = token
        val canClaimDeferred = async { runCatching { stakingApi.veBluaiCanClaim(addr) }.getOrNull() }
        val veClaimDeferred = async {
            if (tok.isNullOrEmpty()) VeBluaiClaimRecordsPage()
            else runCatching { stakingApi.veBluaiClaimRecords(tok) }.getOrElse { VeBluaiClaimRecordsPage() }
        }
        val stakeDeferred = async {
            if (tok.isNullOrEmpty()) StakeRecordsPage()
            else runCatching { stakingApi.stakeRecords(tok) }.getOrElse { StakeRecordsPage() }
        }
        VeBluaiLoadBundle(canClaimDeferred.await(), veClaimDeferred.await(), stakeDeferred.await())
    }

    // Loads the on-chain staking balances, stakes, rewards and plans for one address
    // in parallel, publishes the combined state, then checks the old-BLUP stake capability.
    internal suspend fun fetchOnChainBundle(addr: String): OnChainLoadBundle = coroutineScope {
        // All twelve reads start at once inside coroutineScope, so one that throws cancels the
        // rest and fails the call. Eight are awaited before the early publish; the global total,
        // user rewards, APR series and reward series are awaited only after the old-BLUP
        // capability check.
        val bluaiBalDeferred = async { loadBluaiBalance(addr) }
        val oldBlupDeferred = async { OldBlupBalanceLoad(this@StakingViewModel, addr)(this) }
        val newBlupDeferred = async { NewBlupBalanceLoad(this@StakingViewModel, addr)(this) }
        val currentStakeDeferred = async { loadCurrentStake(addr) }
        val pendingBlupDeferred = async { PendingBlupRewardsLoad(this@StakingViewModel, addr)(this) }
        val plansDeferred = async { fetchOnChainPlans() }
        val globalDeferred = async { GlobalTotalStakedLoad(this@StakingViewModel)(this) }
        val bluaiPendingDeferred = async { loadBluaiPending(addr) }
        val unlockedDeferred = async { fetchOnChainUnlocked(addr) }
        val userRewardsDeferred = async { fetchOnChainUserRewards(addr) }
        val aprDeferred = async { loadAprSeries() }
        val rewardSeriesDeferred = async { fetchBluaiRewardSeries() }

        val bluaiBal = bluaiBalDeferred.await()
        val oldBlup = oldBlupDeferred.await()
        val newBlup = newBlupDeferred.await()
        // A null stake keeps the previous currentStakeAmount and leaves rewards to the pending
        // figure alone. Otherwise the larger figure wins: accumulated 1.5 and pending 2.0 give
        // currentStakeRewards 2.0.
        val currentStake: BLUPStakingService.CurrentStake? = currentStakeDeferred.await()
        val pendingBlupRewards = pendingBlupDeferred.await()
        val bluaiPlans = plansDeferred.await()
        val bluaiPending = bluaiPendingDeferred.await()
        val unlocked: BLUAIStakingService.UnlockedSummary = unlockedDeferred.await()

        // This early update lets balances, positions and plan APRs appear before the chart series
        // arrive, and setting isLoading to false here ends the full loading state.
        _uiState.update { state ->
            state.copy(
                userBLUAIBalance = bluaiBal,
                totalBLUPBalance = oldBlup + newBlup,
                // Only positions that are still open count towards the staked principal.
                bluaiUserTotalStake = unlocked.positions.filter { !it.closed }.sumOf { it.principal },
                currentStakeAmount = currentStake?.amount ?: state.currentStakeAmount,
                currentStakeRewards = maxOf(currentStake?.accumulatedRewards ?: 0.0, pendingBlupRewards),
                isLoading = false,
                bluaiApy90 = bluaiPlans.getOrNull(0)?.aprPercent,
                bluaiApy180 = bluaiPlans.getOrNull(1)?.aprPercent,
                bluaiApy365 = bluaiPlans.getOrNull(2)?.aprPercent,
                bluaiApy1460 = bluaiPlans.getOrNull(3)?.aprPercent,
                bluaiPendingRewards = bluaiPending,
                bluaiCanWithdraw = unlocked.totalPrincipal,
                bluaiPositions = unlocked.positions,
                oldBlupBSCBalance = oldBlup,
                newBlupBalance = newBlup,
            )
        }

        // The capability check runs only when the old balance is positive. A failure is recorded
        // as an RPC issue through loadValue and counts as false.
        val canStakeOld = if (oldBlup > 0.0) {
            loadValue("Old BLUP stake capability", StakingLoadIssue.Kind.RPC) {
                checkCanStakeOld(addr, oldBlup)
            }?.canStake == true
        } else {
            false
        }

        val global = globalDeferred.await()
        val userRewards = userRewardsDeferred.await()
        val apr = aprDeferred.await()
        val rewardSeries = rewardSeriesDeferred.await()

        OnChainLoadBundle(
            bluaiBal,
            oldBlup,
            newBlup,
            currentStake,
            pendingBlupRewards,
            canStakeOld,
            bluaiPlans,
            global,
            bluaiPending,
            unlocked,
            userRewards,
            apr,
            rewardSeries,
        )
    }

    /**
     * Reverses the API's daily stats into a read-only reversed view, so a list a, b, c becomes c,
     * b, a. Both fields get the same list, so dailyStats and reversedDailyStats are
     * interchangeable.
     */
    private fun transformDailyStats(raw: StakingChartStatsDto?): TransformedDailyStats {
        val sorted = (raw?.dailyStats ?: emptyList()).asReversed()
        return TransformedDailyStats(sorted, sorted)
    }

    /**
     * The locked series comes from the API points, while the APR and reward series come from chain
     * data. An empty APR series averages to 0 instead of NaN, and 10, 12 and 14 average to 12. The
     * reward total is the last reward point, not a sum.
     */
    private fun buildBluaiCharts(
        lockedDaily: List<ChartPoint>,
        globalStaked: Double,
        aprSeries: List<BLUAIStakingService.DailyAprPoint>,
        rewardSeries: List<BLUAIStakingService.DailyRewardPoint>,
    ): TabChartBundle {
        val aprVals = aprSeries.map { it.apy }
        val aprLbls = aprSeries.map { formatChartDate(it.date) }
        val rewardVals = rewardSeries.map { it.totalReward }
        val rewardLbls = rewardSeries.map { formatChartDate(it.date) }

        return TabChartBundle(
            lockedDaily.map { it.value },
            lockedDaily.map { it.label },
            globalStaked,
            aprVals,
            aprLbls,
            aprVals.average().takeUnless { it.isNaN() } ?: 0.0,
            rewardVals,
            rewardLbls,
            rewardVals.lastOrNull() ?: 0.0,
        )
    }

    /**
     * Shared by the veBLUAI and BLUP tabs. stakedValues and rewardValues skip entries whose
     * strings don't parse, while labels keep one entry per day and serve all three series.
     */
    private fun buildApiCharts(
        stats: TransformedDailyStats,
        totalStaked: Double?,
        totalReward: Double?,
    ): TabChartBundle {
        val dailyStats = stats.dailyStats
        val stakedValues = dailyStats.mapNotNull { it.totalStakedAmount?.toDoubleOrNull() }
        val labels = dailyStats.map { formatChartDate(it.date.orEmpty()) }
        // apy is multiplied by 100, so 0.12 plots as 12; a missing apy plots as 0.
        val aprValues = dailyStats.map { (it.apy ?: 0.0) * 100 }
        val rewardValues = dailyStats.mapNotNull { it.totalReward?.toDoubleOrNull() }
        // Average of the days that have an apy, times 100. When no day has one, 0.28 is used,
        // which gives about 28.
        val blupAprLatest = (dailyStats.mapNotNull { it.apy }.average().takeUnless { it.isNaN() } ?: 0.28) * 100

        // An API total wins; otherwise the last staked value is used, then 0.
        val globalStaked = totalStaked ?: stakedValues.lastOrNull() ?: 0.0
        // BLUP: use apy from daily stats (already in %), fallback to computed average
        val blupAprValues = if (aprValues.any { it > 0 }) aprValues else labels.map { blupAprLatest }

        // When no day has a positive APR the line is flat at the average, one point per label.
        // Three days with null apy give three points of about 28, and three days with apy 0.0 give
        // three points of 0.
        return TabChartBundle(
            stakedValues,
            labels,
            globalStaked,
            blupAprValues,
            labels,
            blupAprLatest,
            rewardValues,
            labels,
            totalReward ?: rewardValues.lastOrNull() ?: 0.0,
        )
    }

    /**
     * Reverses the daily rewards. Values skip amounts that don't parse, while labels keep every
     * day. The recent figure is the last item after reversal, or 0 if its amount doesn't parse or
     * the list is empty.
     */
    private fun buildVeRewardBars(
        daily: List<DailyRewardItem>?,
    ): TabRewardBars {
        val items = (daily ?: emptyList()).asReversed()
        val values = items.mapNotNull { it.rewardAmount?.toDoubleOrNull() }
        val labels = items.map { formatChartDate(it.date.orEmpty()) }
        return TabRewardBars(
            values,
            labels,
            // Show the latest day's reward only (not the period sum).
            items.lastOrNull()?.rewardAmount?.toDoubleOrNull() ?: 0.0,
        )
    }

    /**
     * Treats totalReward as a running total. The bars show the cumulative values, and the recent
     * figure is the last day's increase, never negative. For example 100, 130, 125 gives 0 because
     * 125 minus 130 is clamped, 100, 130 gives 30, a single 100 gives 100, and no values give 0.
     */
    private fun buildBlupRewardBars(daily: List<StakingDailyStat>): TabRewardBars {
        val cumulative = daily.mapNotNull { it.totalReward?.toDoubleOrNull() }
        val labels = daily.map { formatChartDate(it.date.orEmpty()) }
        val latest = when {
            cumulative.size >= 2 -> max(0.0, cumulative.last() - cumulative[cumulative.lastIndex - 1])
            else -> cumulative.lastOrNull() ?: 0.0
        }
        return TabRewardBars(
            cumulative,
            labels,
            latest,
        )
    }

    // -------------------------------------------------------------------------
    // Per-fetch issue tracking.
    // -------------------------------------------------------------------------

    /**
     * Runs [operation] and returns its value on success. On any [Exception] other than cancellation,
     * records an issue of the given [kind] and returns null. [CancellationException] is rethrown unchanged.
     */
    internal suspend fun <T> loadValue(
        label: String,
        kind: StakingLoadIssue.Kind,
        operation: suspend () -> T,
    ): T? {
        return try {
            operation()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The message falls back to "Unknown error" when the exception has none. The list is
            // shared with load, which reads it under the same mutex when publishing.
            loadIssuesMutex.withLock {
                pendingLoadIssues.add(
                    StakingLoadIssue(
                        label,
                        kind,
                        e.message ?: "Unknown error",
                    )
                )
            }
            null
        }
    }

    /** Records an issue with the given [detail] for a fetch that was not performed. */
    internal suspend fun noteSkipped(
        source: String,
        kind: StakingLoadIssue.Kind,
        detail: String,
    ) {
        loadIssuesMutex.withLock {
            pendingLoadIssues.add(StakingLoadIssue(source, kind, detail))
        }
    }

    /**
     * Checks run in order and stop at the first failure: a missing or non-positive amount, less
     * than 10, more than the BLUAI balance, then a period with no planId. For example 5 gives the
     * minimum error, and 15 with a balance of 12 gives the balance error. No wallet call is made
     * until every check passes.
     */
    fun stakeBLUAI() {
        val addr = address ?: run {
            showError("Wallet address unavailable")
            return
        }
        val amount = _uiState.value.bluaiStakeAmount.toDoubleOrNull()
        if (amount == null || amount <= 0) {
            showError("Please enter an amount to stake")
            return
        }
        if (amount < 10) {
            showError("Minimum stake is 10")
            return
        }
        if (amount > _uiState.value.userBLUAIBalance) {
            showError("Not enough Token")
            return
        }
        val planId = _uiState.value.selectedPeriod.planId ?: run {
            showError("3 Year lock uses web contract flow")
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isActionLoading = true) }
            beginWalletAction(addr)

            try {
                val ctx = requireSigningContext() ?: run {
                    _uiState.update { it.copy(isActionLoading = false) }
                    return@launch
                }
                // The amount is the value parsed before launching, not whatever the input field
                // holds now.
                bluaiStaking.stake(ctx.address, amount, planId, ctx.privateKeyHex)

                // Clearing the input and showing StakeSuccess happen in one update; the toast
                // follows, then a forced reload.
                _uiState.update {
                    it.copy(
                        isActionLoading = false,
                        bluaiStakeAmount = "",
                        activeInteraction = StakingInteraction.StakeSuccess,
                    )
                }
                showToast("Successfully staked ${NumberFormat.separator(amount, 2)} BLUAI")
                load(true)
            } catch (c: CancellationException) {
                // Throwable is caught after rethrowing cancellation, so Errors also clear the busy
                // flag and show a humanized message.
                throw c
            } catch (t: Throwable) {
                _uiState.update { it.copy(isActionLoading = false) }
                showError(formatActionError(t, "Stake failed"))
            } finally {
                endWalletAction()
            }
        }
    }

    /** Reloads the old BLUP balance and whether it can be staked; failures keep the current balance and report false. */
    private suspend fun refreshOldBlupModalData(addr: String) {
        val modalBalance = runCatching {
            blupStaking.oldTokenBalance(addr)
        }.getOrDefault(_uiState.value.oldBlupBSCBalance)
        // A balance of zero skips the capability check, including a zero kept from state after a
        // failed read.
        val modalCapability = if (modalBalance > 0) {
            runCatching {
                blupStaking.checkStakeCapability(addr, modalBalance).canStake
            }.getOrDefault(false)
        } else {
            false
        }
        _uiState.update { it.copy(oldBlupBSCBalance = modalBalance, canStakeOldBLUP = modalCapability) }
    }

    /**
     * Keeps the second and third dash-separated parts joined by a slash, so "a-b-c" gives "b/c".
     * Strings with fewer than three parts, including the empty string, are returned unchanged.
     */
    private fun formatChartDate(iso: String): String {
        val parts = iso.split("-")
        return if (parts.size >= 3) "${parts[1]}/${parts[2]}" else iso
    }

    /** Floors the amount to the given number of decimals. */
    private fun truncateTokenAmount(amount: Double, decimals: Int = 10): Double {
        // The amount is multiplied by ten to the power of decimals, floored and divided back, so
        // 1.23456 with 2 decimals gives 1.23.
        val factor = Math.pow(10.0, decimals.toDouble())
        return Math.floor(amount * factor) / factor
    }

    /**
     * Stakes through the API with the session token, with no signing context or wallet hint. The
     * checks, in order, are: the amount parses and is positive, it is at least 10, and it is no
     * more than veBluaiReward. The duration is read from the selected period inside the coroutine.
     */
    fun stakeVeBLUAI() {
        // Without a token it shows a sign-in error; returning showError's Unit result ends the
        // method.
        val t = token ?: return showError("Please sign in first")
        val amountStr = _uiState.value.veStakeAmount
        val amount = amountStr.toDoubleOrNull()

        if (amount != null && !(amount <= 0)) {
            if (!(amount < 10)) {
                if (!(amount > _uiState.value.veBluaiReward)) {
                    viewModelScope.launch {
                        _uiState.update { it.copy(isLoading = true) }
                        try {
                            // amount.toString() sends Kotlin's double text, so 100 is sent as
                            // "100.0" and 1e7 as "1.0E7".
                            stakingApi.stakeBlu(
                                amount = amount.toString(),
                                durationDays = _uiState.value.selectedPeriod.days,
                                token = t
                            )
                            _uiState.update {
                                it.copy(
                                    activeInteraction = StakingInteraction.StakeSuccess,
                                    isLoading = false,
                                    veStakeAmount = ""
                                )
                            }
                            load(forceRefresh = true)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            _uiState.update { it.copy(isLoading = false) }
                            showError(formatActionError(e, "Stake failed"))
                        }
                    }
                } else showError("Not enough Token")
            } else showError("Minimum stake is 10")
        } else showError("Please enter an amount to stake")
    }

    fun stakeBLUP() {
        // Without a bound address it shows an error and returns.
        val fromAddress = address ?: return showError("Wallet address unavailable")
        val amountStr = _uiState.value.blupStakeAmount
        val amount = amountStr.toDoubleOrNull()

        // Needs at least 100 and no more than the combined old and new BLUP balance. An amount
        // that doesn't parse also gets the minimum message.
        if (amount != null && !(amount < 100)) {
            if (!(amount > _uiState.value.totalBLUPBalance)) {
                viewModelScope.launch {
                    _uiState.update { it.copy(isLoading = true) }
                    beginWalletAction(fromAddress)

                    try {
                        // A null context means an error was already shown; the else branch below
                        // only resets isLoading.
                        val signingContext = requireSigningContext()
                        if (signingContext != null) {
                            // Amounts beyond the new-token balance are staked from old tokens
                            if (amount > _uiState.value.newBlupBalance) {
                                // With new balance 30 and amount 100, the old-token path runs with
                                // alsoApproveNew true; with new balance 0 it is false.
                                val withdrawOld = _uiState.value.newBlupBalance > 0
                                blupStaking.stakeOldTokens(
                                    from = signingContext.address,
                                    amount = amount,
                                    alsoApproveNew = withdrawOld,
                                    privateKeyHex = signingContext.privateKeyHex
                                )
                            } else {
                                // When the amount fits within the new-token balance, only new
                                // tokens are staked.
                                blupStaking.stakeNewTokens(
                                    from = signingContext.address,
                                    amount = amount,
                                    privateKeyHex = signingContext.privateKeyHex
                                )
                            }

                            _uiState.update {
                                it.copy(
                                    activeInteraction = StakingInteraction.StakeSuccess,
                                    isLoading = false,
                                    blupStakeAmount = ""
                                )
                            }
                            showToast("Successfully staked ${NumberFormat.separator(amount, 2)} BLUP")
                            load(forceRefresh = true)
                        } else {
                            _uiState.update { it.copy(isLoading = false) }
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        _uiState.update { it.copy(isLoading = false) }
                        showError(formatActionError(e, "Stake failed"))
                    } finally {
                        endWalletAction()
                    }
                }
            } else showError("Not enough Token")
        } else showError("Minimum stake is 100")
    }

    fun claimBLUAI() {
        val addr = address ?: run {
            showError("Wallet address unavailable")
            return
        }

        // The pending amount is captured before launching and reported in the success sheet and
        // the toast. A value of zero or less blocks the claim with an error.
        val pending = _uiState.value.bluaiPendingRewards
        if (pending <= 0) {
            showError("No rewards available to claim")
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isActionLoading = true) }
            beginWalletAction(addr)
            try {
                val context = requireSigningContext()
                if (context == null) {
                    _uiState.update { it.copy(isActionLoading = false) }
                    return@launch
                }
                bluaiStaking.claimAll(context.address, context.privateKeyHex)
                _uiState.update {
                    it.copy(
                        isActionLoading = false,
                        activeInteraction = StakingInteraction.ClaimSuccess(
                            balance = pending,
                            isWithdraw = false,
                            tokenLabel = "BLUAI",
                            deliveryNote = "Reward claimed successfully."
                        )
                    )
                }
                showToast("Successfully claimed ${NumberFormat.separator(pending, 2)} BLUAI")
                load(forceRefresh = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _uiState.update { it.copy(isActionLoading = false) }
                showError(formatActionError(e, "Claim failed"))
            } finally {
                endWalletAction()
            }
        }
    }

    fun claimVeBLUai() {
        // Returns silently, with no error shown, when the token is missing.
        val t = token ?: return
        // Claiming needs the claim flag and at least 10 available rewards
        if (!_uiState.value.veBLUAIToBLUAICanClaim || _uiState.value.veBLUAIAvailableRewards < 10.0) return

        // Like the token check, the flag and minimum checks above return without feedback: 9.5
        // available rewards does nothing.
        viewModelScope.launch {
            // Shares the isActionLoading flag with claimBLUAI, so either claim shows the same busy
            // state.
            _uiState.update { it.copy(isActionLoading = true) }
            try {
                // A server-side claim by token; success only reports "Claim submitted", and the
                // reload fetches the new reward figures.
                stakingApi.veBluaiClaimReward(t)
                _uiState.update {
                    it.copy(
                        isActionLoading = false,
                        actionMessage = "Claim submitted"
                    )
                }
                load(forceRefresh = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Shows the raw exception message, not formatActionError's text; a null message
                // leaves no banner.
                _uiState.update {
                    it.copy(
                        isActionLoading = false,
                        errorMessage = e.message
                    )
                }
            }
        }
    }

    fun unstakeExpired() {
        val addr = address ?: return
        val positions = _uiState.value.bluaiPositions
        // Selects every open position whose unlock time in seconds is at or before now; a position
        // unlocking at 1000 counts as expired when now is 1000. Nothing happens when no position
        // qualifies.
        val expired = positions.filter { !it.closed && it.unlockTimeSeconds <= System.currentTimeMillis() / 1000 }.map { it.positionId }
        if (expired.isEmpty()) return

        // The reported total is bluaiCanWithdraw, captured from state before the exit, not a sum
        // of the selected positions.
        val total = _uiState.value.bluaiCanWithdraw
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            beginWalletAction(addr)
            try {
                val ctx = requireSigningContext()
                if (ctx == null) {
                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }
                bluaiStaking.exitMany(ctx.address, expired, ctx.privateKeyHex)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        activeInteraction = StakingInteraction.ClaimSuccess(
                            total,
                            true,
                            "BLUAI",
                            "Withdrawn successfully."
                        )
                    )
                }
                showToast("Successfully withdrawn ${NumberFormat.separator(total, 2)} BLUAI")
                load(forceRefresh = true)
            } catch (e: Exception) {
                // Uses the raw exception message rather than the humanized text from
                // formatActionError.
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message) }
            } finally {
                endWalletAction()
            }
        }
    }

    /**
     * Needs a token and a positive withdrawable amount; otherwise it returns silently. The API
     * call withdraws every expired stake in one request.
     */
    fun withdrawVeBLUAI() {
        val t = token ?: return
        val state = _uiState.value
        if (state.veBluaiWithdrawableAmount <= 0) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                stakingApi.unstakeAllExpired(t)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        actionMessage = "Withdraw submitted"
                    )
                }
                load(forceRefresh = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, errorMessage = e.message) }
            }
        }
    }

    /**
     * A label and value pair, used only while building the BLUAI locked series.
     */
    private data class ChartPoint(val label: String, val value: Double)

    /** Loads the records of the given history sheet; Empty when the needed token or address is missing. */
    internal suspend fun fetchHistoryData(sheet: StakingHistory): HistoryFetchResult {
        /**
         * VE_BLUAI and BLUAI_CLAIM need a token, and the other three sheets need an address.
         * Request failures are not caught here, so they reach the caller.
         */
        val tok = token
        val addr = address
        return when (sheet) {
            StakingHistory.VE_BLUAI -> {
                if (tok == null) HistoryFetchResult.Empty
                else HistoryFetchResult.VeBluaiStake(stakingApi.stakeRecords(tok)?.results.orEmpty())
            }
            StakingHistory.BLUAI_CLAIM -> {
                if (tok == null) HistoryFetchResult.Empty
                else HistoryFetchResult.BluaiClaim(stakingApi.veBluaiClaimRecords(tok).results.orEmpty())
            }
            StakingHistory.OLD_BLUP_CLAIM -> {
                if (addr == null) HistoryFetchResult.Empty
                else HistoryFetchResult.OldBlupClaim(blupStaking.getAllClaimRecords(addr))
            }
            StakingHistory.BLUAI_STAKING -> {
                if (addr == null) HistoryFetchResult.Empty
                else {
                    // Only the summary's positions are kept; its totals are dropped.
                    val summary = bluaiStaking.unlockedSummary(addr)
                    HistoryFetchResult.BluaiStaking(summary.positions)
                }
            }
            StakingHistory.BLUP_STAKING -> {
                if (addr == null) HistoryFetchResult.Empty
                else HistoryFetchResult.BlupStaking(blupStaking.getAllUserStakeHistory(addr))
            }
        }
    }

    /**
     * Writes each result into its state field, and Empty leaves the state unchanged.
     */
    private fun applyHistoryData(sheet: StakingHistory, loaded: HistoryFetchResult) {
        when (loaded) {
            is HistoryFetchResult.VeBluaiStake -> {
                // Fills both stakeRecords and veBluaiStakeRecords so the two lists stay identical,
                // as load also keeps them.
                _uiState.update { it.copy(
                    veBluaiStakeRecords = loaded.records,
                    stakeRecords = loaded.records) }
            }
            is HistoryFetchResult.BluaiClaim -> {
                _uiState.update { it.copy(
                    veBluaiClaimHistory = loaded.records) }
            }
            is HistoryFetchResult.OldBlupClaim -> {
                _uiState.update { it.copy(
                    blupClaimHistory = loaded.records) }
            }
            is HistoryFetchResult.BluaiStaking -> {
                // Replaces bluaiPositions, which unstakeExpired reads when it chooses positions to
                // exit.
                _uiState.update { it.copy(
                    bluaiPositions = loaded.positions) }
            }
            is HistoryFetchResult.BlupStaking -> {
                _uiState.update { it.copy(
                    blupStakeHistory = loaded.records) }
            }
            HistoryFetchResult.Empty -> { /* Empty - no data to apply */ }
        }
    }

    // Result of loading one kind of staking or claim history.
    internal sealed class HistoryFetchResult {
        data object Empty : HistoryFetchResult()
        data class BlupStaking(val records: List<BLUPStakingService.StakeHistoryRecord>) : HistoryFetchResult()
        data class BluaiStaking(val positions: List<BLUAIStakingService.StakingPosition>) : HistoryFetchResult()
        data class VeBluaiStake(val records: List<StakeRecordItem>) : HistoryFetchResult()
        data class BluaiClaim(val records: List<VeBluaiClaimRecordItem>) : HistoryFetchResult()
        data class OldBlupClaim(val records: List<BLUPStakingService.ClaimRecord>) : HistoryFetchResult()
    }

    /** BLUP / BLUAI 链上读取结果。 */
    internal data class OnChainLoadBundle(
        val bluaiBal: Double,
        val oldBlup: Double,
        val newBlup: Double,
        val currentStake: BLUPStakingService.CurrentStake?,
        val pendingBlupRewards: Double,
        val canStakeOld: Boolean,
        val bluaiPlans: List<BLUAIStakingService.StakingPlan>,
        val bluaiGlobalStaked: Double,
        val bluaiPending: Double,
        val unlocked: BLUAIStakingService.UnlockedSummary,
        val bluaiUserRewards: BLUAIStakingService.UserRewardSeries?,
        val bluaiAprSeries: List<BLUAIStakingService.DailyAprPoint>,
        val bluaiRewardSeries: List<BLUAIStakingService.DailyRewardPoint>,
    )

    /**
     * The address and key passed to the staking services. The key may be null when the transaction
     * resolver supplies none.
     */
    private data class SigningContext(val address: String, val privateKeyHex: String?) {
        // 私钥不输出到字符串表示中
        override fun toString(): String =
            "SigningContext(address=$address, privateKeyHex=${if (privateKeyHex == null) null else "***"})"
    }

    /** API、veBLUAI、链上状态与 BLUAI 锁仓统计合并后的一次快照。 */
    internal data class StakingLoadSnapshot(
        val apy: StakeApyDto?,
        val blupStats: StakingChartStatsDto?,
        val veDailyStats: StakingChartStatsDto?,
        val userInfo: UserStakeInfoDto?,
        val ve: VeBluaiLoadBundle,
        val onChain: OnChainLoadBundle,
        val bluaiLockedStats: List<BluaiStakingDailyStat>?,
        val claimRecords: List<BLUPStakingService.ClaimRecord>,
    )

    /**
     * Chart data for one tab, with defaults that give empty charts before the first load.
     * buildBluaiCharts and buildApiCharts pass the values by position, so the field order must
     * match those calls.
     */
    private data class TabChartBundle(
        val lockedValues: List<Double> = emptyList(),
        val lockedLabels: List<String> = emptyList(),
        val chartTotalLocked: Double = 0.0,
        val aprValues: List<Double> = emptyList(),
        val aprLabels: List<String> = emptyList(),
        val chartAverageApr: Double = 0.0,
        val rewardValues: List<Double> = emptyList(),
        val rewardLabels: List<String> = emptyList(),
        val chartTotalRewards: Double = 0.0
    )

    /**
     * recentReward is the single figure for the latest day, kept apart from the bar series.
     */
    private data class TabRewardBars(
        val values: List<Double> = emptyList(),
        val labels: List<String> = emptyList(),
        val recentReward: Double = 0.0
    )

    /**
     * transformDailyStats fills both lists with the same reversed list.
     */
    private data class TransformedDailyStats(
        val dailyStats: List<StakingDailyStat>,
        val reversedDailyStats: List<StakingDailyStat>
    )

    /**
     * canClaim is null after a failed request. When built by fetchVeBluaiBundle, the two pages
     * fall back to empty pages rather than null.
     */
    internal data class VeBluaiLoadBundle(
        val canClaim: VeBluaiCanClaimDto?,
        val veClaimPage: VeBluaiClaimRecordsPage?,
        val stakePage: StakeRecordsPage?
    )
}
