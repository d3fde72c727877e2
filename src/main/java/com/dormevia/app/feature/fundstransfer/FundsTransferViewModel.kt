/*
 * Drives a funds-transfer screen that deposits USDC from the wallet into an agent and withdraws
 * USDT, USDC or trading-agent funds back out. All screen data lives in one immutable state object
 * inside a StateFlow, and every change goes through copy updates. Selection handlers change state
 * and then call load, which first aligns the token with the chosen agent and then refreshes
 * positions and balances for it. submit branches on the current mode and then on agent type and
 * token. Each path checks its input, marks the state as submitting, calls the network or wallet
 * service, shows a toast, and refetches positions so the screen matches the new on-chain or server
 * state.
 */
package com.dormevia.app.feature.fundstransfer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.DeFiDepositService
import com.dormevia.app.core.wallet.FluidStakingService

import javax.inject.Inject

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FundsTransferViewModel @Inject constructor(
    private val fundingApi: TradingAgentFundingApi,
    private val investmentApi: InvestmentApi,
    private val deFiDeposit: DeFiDepositService,
    private val fluidStaking: FluidStakingService,
    private val analytics: AnalyticsTracker,
    private val appState: AppState,
) : ViewModel() {

    /**
     * Single source of truth for the screen; the UI only sees the read-only uiState view.
     */
    private val _uiState = MutableStateFlow(FundsTransferUiState())
    val uiState: StateFlow<FundsTransferUiState> = _uiState.asStateFlow()

    /**
     * Remembered from the last load call so later selection changes and submits can reload or act
     * without the caller passing them again; both stay null until load runs.
     */
    private var walletAddress: String? = null
    private var authToken: String? = null

    /**
     * Stores the address and token even when the address is blank, so a later submit still sees
     * them, but skips fetching. Each call launches its own coroutine, and isLoading is cleared in
     * finally whether the refresh succeeds or throws. A position fetch failure in refreshBalances
     * reaches the catch here as an error toast, which is empty when the exception has no message.
     */
    fun load(address: String?, token: String?) {
        walletAddress = address
        authToken = token
        if (address.isNullOrBlank()) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                syncTokenFromAgent()
                refreshBalances(address, token)
            } catch (e: Exception) {
                showToast(e.message ?: "", error = true)
            } finally {
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Builds one option per configured agent id, in config order. The display name comes from the
     * participant entry with the same id, compared ignoring case, and otherwise from the first
     * element of the config's agentInfo. The current selection is kept only if it is still among
     * the options; otherwise the first option is chosen.
     */
    fun setAgentOptions(participantAgents: List<WalletApi.ParticipantAgent>) {
        val options = FundsTransferConfig.agentIds.map { agentId ->
            val fromParticipant = participantAgents.firstOrNull {
                it.agentId.equals(agentId, ignoreCase = true)
            }
            FundsTransferAgentOption(
                agentId = agentId,
                name = fromParticipant?.name ?: FundsTransferConfig.agentInfo(agentId).first
            )
        }

        _uiState.update { state ->
            val selected = state.selectedAgentId.takeIf { id -> options.any { it.agentId == id } }
                ?: options.firstOrNull()?.agentId
                ?: FundsTransferConfig.agentIds.first()
            state.copy(agents = options, selectedAgentId = selected)
        }
        load(walletAddress, authToken)
    }

    /**
     * Resets the token, position and amount because they belong to the previous agent. The token
     * is synced before load, and load syncs it again, so selectedToken always follows the new
     * agent's staking token.
     */
    fun selectAgent(agentId: String) {
        _uiState.update {
            it.copy(
                selectedAgentId = agentId,
                tradingToken = FundsTransferConfig.TradingToken.ONCHAIN_USDT,
                selectedPosition = null,
                withdrawAmount = "",
                toastMessage = null,
                toastIsError = false,
            )
        }
        syncTokenFromAgent()
        load(walletAddress, authToken)
    }

    /**
     * Clears the amount and any toast, then reloads because deposit mode also fetches per-chain
     * wallet balances, which withdraw mode does not.
     */
    fun selectMode(mode: FundsTransferMode) {
        _uiState.update { it.copy(mode = mode, withdrawAmount = "", toastMessage = null, toastIsError = false) }
        load(walletAddress, authToken)
    }

    fun selectTradingToken(token: FundsTransferConfig.TradingToken) {
        _uiState.update { it.copy(tradingToken = token, withdrawAmount = "") }
    }

    /**
     * The agent is derived from the token, and load then resyncs selectedToken from that agent.
     * The position set here comes from chainMenuRows of the state before this update, and
     * refreshBalances may replace it.
     */
    fun selectToken(token: String) {
        _uiState.update {
            it.copy(
                selectedToken = token,
                selectedAgentId = FundsTransferConfig.agentIdForToken(token),
                withdrawAmount = "",
                selectedPosition = it.chainMenuRows.firstOrNull(),
            )
        }
        load(walletAddress, authToken)
    }

    fun selectPosition(position: InvestmentApi.WithdrawPosition) {
        _uiState.update {
            it.copy(selectedPosition = position, withdrawAmount = "")
        }
    }

    fun selectUSDCChain(chain: DeFiContractConfig.USDCChain) {
        _uiState.update { it.copy(selectedUSDCChain = chain) }
    }

    /**
     * Clearing the toast on each edit stops an old error from staying visible while the user
     * corrects the amount.
     */
    fun updateAmount(value: String) {
        _uiState.update { it.copy(withdrawAmount = value, toastMessage = null, toastIsError = false) }
    }

    /**
     * Uses the deposit balance in deposit mode and the withdrawable balance otherwise, and does
     * nothing when that balance is zero or negative.
     */
    fun applyMaxAmount() {
        val max = if (_uiState.value.mode == FundsTransferMode.DEPOSIT) {
            _uiState.value.activeDepositBalance
        } else {
            _uiState.value.activeWithdrawBalance
        }
        if (max <= 0.0) return
        // Rounds down so the filled amount never exceeds the balance, then drops trailing zeros
        // and a dangling point; if roundedDown returns "12.500000" the field gets "12.5", and
        // "100.000000" becomes "100".
        val formatted = NumberFormat.roundedDown(max, 6).trimEnd('0').trimEnd('.')
        _uiState.update { it.copy(withdrawAmount = formatted) }
    }

    /**
     * The mode is read when the coroutine starts, not when the button was tapped.
     */
    fun submit(privateKeyHex: String?) {
        viewModelScope.launch {
            if (_uiState.value.mode == FundsTransferMode.DEPOSIT) {
                submitDeposit(privateKeyHex)
            } else {
                submitWithdraw(privateKeyHex)
            }
        }
    }

    /**
     * Deposits go only from the wallet on the selected USDC chain, and only while USDC is the
     * selected token.
     */
    private suspend fun submitDeposit(privateKeyHex: String?) {
        val wallet = walletAddress ?: run {
            showToast("Wallet address unavailable", error = true)
            return
        }
        if (_uiState.value.selectedToken != "USDC") {
            showToast("On-chain deposit supports USDC only", error = true)
            return
        }

        val amount = _uiState.value.withdrawAmount.trim()
        if (amount.isEmpty()) {
            showToast("Please enter an amount to deposit", error = true)
            return
        }
        // Text that is not a number parses to 0.0 and is rejected by the same "greater than 0"
        // check as a zero amount.
        val parsed = amount.toDoubleOrNull() ?: 0.0
        if (parsed <= 0) {
            showToast("Amount must be greater than 0", error = true)
            return
        }
        val maxWallet = _uiState.value.usdcWalletBalances[_uiState.value.selectedUSDCChain] ?: 0.0
        // The balance cap applies only when a positive balance is known: with 50 USDC on the
        // chain, 60 is rejected, but with no recorded balance any positive amount passes.
        if (maxWallet > 0 && parsed > maxWallet) {
            showToast("Amount exceeds wallet balance of ${"%.2f".format(maxWallet)} USDC", error = true)
            return
        }

        _uiState.update { it.copy(isSubmitting = true) }
        val chainTitle = _uiState.value.selectedUSDCChain.name
        // Attempt, success and failure events all carry the amount and chain name so they can be
        // matched up.
        analytics.track("usdc_deposit_attempt", mapOf("amount" to parsed.toString(), "chain" to chainTitle))

        try {
            deFiDeposit.depositUSDC(
                from = wallet,
                chain = _uiState.value.selectedUSDCChain,
                amount = parsed,
                privateKeyHex = privateKeyHex.orEmpty(),
            )
            showToast("Successfully deposited ${"%.2f".format(parsed)} USDC", error = false)
            analytics.track("usdc_deposit_success", mapOf("amount" to parsed.toString(), "chain" to chainTitle))
            appState.requestAgentAllocationRefresh()
            _uiState.update { it.copy(withdrawAmount = "") }
            // The follow-up refresh runs inside runCatching, so a failed balance or position fetch
            // cannot turn a completed deposit into an error toast.
            runCatching {
                refreshUSDCWalletBalances(wallet)
                val positions = fluidStaking.fetchUSDCPositions(wallet)
                _uiState.update { state ->
                    state.copy(
                        usdcPositions = positions,
                        selectedPosition = positions.firstOrNull { !it.isPlaceholder } ?: positions.firstOrNull(),
                    )
                }
            }
        } catch (e: Exception) {
            val msg = e.message ?: ""
            analytics.track("usdc_deposit_failed", mapOf("amount" to parsed.toString(), "chain" to chainTitle, "error" to msg))
            // Messages containing "reject" or "denied", ignoring case, are shown as a cancellation
            // instead of the raw error text.
            val isCancel = msg.contains("reject", ignoreCase = true) || msg.contains("denied", ignoreCase = true)
            showToast(if (isCancel) "Transaction cancelled" else msg, error = true)
        } finally {
            _uiState.update { it.copy(isSubmitting = false) }
        }
    }

    /**
     * A signed-in token is required before any withdraw path, including the USDC path, which signs
     * with the private key instead. Trading agents are checked first, and a selected token other
     * than USDT or USDC does nothing.
     */
    private suspend fun submitWithdraw(privateKeyHex: String?) {
        val token = authToken ?: run {
            showToast("Please sign in first", error = true)
            return
        }

        if (_uiState.value.isTradingAgent) {
            submitTradingWithdraw(token)
        } else if (_uiState.value.selectedToken == "USDT") {
            submitUSDTWithdraw(token)
        } else if (_uiState.value.selectedToken == "USDC") {
            submitUSDCWithdraw(privateKeyHex)
        }
    }

    /**
     * Uses the same amount checks as deposit, but the cap is activeWithdrawBalance and is skipped
     * when that balance is zero.
     */
    private suspend fun submitTradingWithdraw(token: String) {
        val amount = _uiState.value.withdrawAmount.trim()
        if (amount.isEmpty()) {
            showToast("Please enter an amount to withdraw", error = true)
            return
        }
        val parsed = amount.toDoubleOrNull() ?: 0.0
        if (parsed <= 0) {
            showToast("Amount must be greater than 0", error = true)
            return
        }
        val maxAmount = _uiState.value.activeWithdrawBalance
        if (maxAmount > 0 && parsed > maxAmount) {
            showToast("Amount exceeds maximum withdrawable amount of ${"%.2f".format(maxAmount)} USDT", error = true)
            return
        }

        _uiState.update { it.copy(isSubmitting = true) }
        val agentId = _uiState.value.selectedAgentId
        analytics.track(
            "trading_agent_withdraw_attempt",
            mapOf(
                "agentId" to agentId,
                "amount" to parsed.toString(),
                "token" to if (_uiState.value.isVirtualUSDT) "virtual_usdt" else "usdt",
            )
        )

        try {
            // The virtual flag picks the endpoint and also the label used in analytics and the
            // toast. The toast names the agent from config, not from the participant list.
            if (_uiState.value.isVirtualUSDT) {
                fundingApi.withdrawVirtualUSDT(agentId, parsed, token)
            } else {
                fundingApi.withdrawOnChain(agentId, parsed, token)
            }
            val label = if (_uiState.value.isVirtualUSDT) "Virtual USDT" else "USDT"
            showToast(
                "Successfully withdrew ${"%.2f".format(parsed)} $label from ${FundsTransferConfig.agentInfo(agentId).first}",
                error = false,
            )
            analytics.track(
                "trading_agent_withdraw_success",
                mapOf("agentId" to agentId, "amount" to parsed.toString(), "token" to if (_uiState.value.isVirtualUSDT) "virtual_usdt" else "usdt")
            )
            _uiState.update { it.copy(withdrawAmount = "") }
            appState.requestAgentAllocationRefresh()
            // The balance refresh is best-effort and is skipped when no wallet address has been
            // stored.
            runCatching { walletAddress?.let { refreshBalances(it, token) } }
        } catch (e: Exception) {
            analytics.track(
                "trading_agent_withdraw_failed",
                mapOf("agentId" to agentId, "amount" to parsed.toString(), "error" to (e.message ?: ""))
            )
            showToast(e.message ?: "", error = true)
        } finally {
            _uiState.update { it.copy(isSubmitting = false) }
        }
    }

    /**
     * A placeholder position is treated like having no position, so the user is told to stake
     * first instead of sending a withdrawal against it.
     */
    private suspend fun submitUSDCWithdraw(privateKeyHex: String?) {
        val wallet = walletAddress ?: run {
            showToast("Wallet address unavailable", error = true)
            return
        }
        val position = _uiState.value.selectedPosition ?: run {
            showToast("Please stake in the Agent first", error = true)
            return
        }
        if (position.isPlaceholder) {
            showToast("Please stake in the Agent first", error = true)
            return
        }
        val amount = _uiState.value.withdrawAmount.trim()
        if (amount.isEmpty()) {
            showToast("Please enter an amount to withdraw", error = true)
            return
        }
        val parsed = amount.toDoubleOrNull() ?: 0.0
        if (parsed <= 0) {
            showToast("Amount must be greater than 0", error = true)
            return
        }
        // The cap is the position's totalAmount and is skipped when that total is zero.
        if (position.totalAmount > 0 && parsed > position.totalAmount) {
            showToast("Amount exceeds maximum withdrawable amount of ${"%.2f".format(position.totalAmount)} USDC", error = true)
            return
        }

        _uiState.update { it.copy(isSubmitting = true) }
        try {
            fluidStaking.withdrawUSDC(wallet, position, parsed, privateKeyHex.orEmpty())
            showToast("Successfully withdrew ${"%.2f".format(parsed)} USDC", error = false)
            appState.requestAgentAllocationRefresh()
            _uiState.update { it.copy(withdrawAmount = "") }
            runCatching {
                val positions = fluidStaking.fetchUSDCPositions(wallet)
                _uiState.update { state ->
                    state.copy(
                        usdcPositions = positions,
                        selectedPosition = positions.firstOrNull { !it.isPlaceholder } ?: positions.firstOrNull(),
                    )
                }
            }
        } catch (e: Exception) {
            val msg = e.message ?: ""
            val isCancel = msg.contains("reject", ignoreCase = true) || msg.contains("denied", ignoreCase = true)
            showToast(if (isCancel) "Transaction cancelled" else msg, error = true)
        } finally {
            _uiState.update { it.copy(isSubmitting = false) }
        }
    }

    /**
     * Takes no amount: the whole investment behind the selected position is withdrawn, which is
     * why the toast reports the position's totalAmount. A position without an investmentId counts
     * as not staked.
     */
    private suspend fun submitUSDTWithdraw(token: String) {
        val position = _uiState.value.selectedPosition
        val investmentId = position?.investmentId
        if (position == null || investmentId == null || position.isPlaceholder) {
            showToast("Please stake in the Agent first", error = true)
            return
        }

        _uiState.update { it.copy(isSubmitting = true) }
        try {
            investmentApi.withdrawUSDT(position.chain, investmentId, token)
            showToast("Successfully withdrew ${"%.2f".format(position.totalAmount)} USDT", error = false)
            appState.requestAgentAllocationRefresh()
            // The selection is cleared first, so if the position refetch fails the screen is left
            // with no selected position rather than the one just withdrawn.
            _uiState.update { it.copy(withdrawAmount = "", selectedPosition = null) }
            walletAddress?.let { wallet ->
                val positions = runCatching { investmentApi.fetchUSDTPositions(wallet) }.getOrNull() ?: return@let
                _uiState.update { state ->
                    state.copy(
                        selectedPosition = positions.firstOrNull { !it.isPlaceholder } ?: positions.firstOrNull(),
                        usdtPositions = positions,
                    )
                }
            }
        } catch (e: Exception) {
            showToast(e.message ?: "", error = true)
        } finally {
            _uiState.update { it.copy(isSubmitting = false) }
        }
    }

    /**
     * Reads one state snapshot at the start, so the agent, token and mode checks below use the
     * values from when the refresh began. USDT and USDC blocks can both run, for example when the
     * agent stakes USDT but USDC is selected.
     */
    private suspend fun refreshBalances(address: String, token: String?) {
        val state = _uiState.value

        if (FundsTransferConfig.stakingToken(state.selectedAgentId) == "USDT" || state.selectedToken == "USDT") {
            val positions = investmentApi.fetchUSDTPositions(address)
            // Keeps the old selection if a position with the same id still exists; otherwise it
            // picks the first non-placeholder position, and then simply the first one.
            _uiState.update { current ->
                current.copy(
                    usdtPositions = positions,
                    selectedPosition = current.selectedPosition?.takeIf { old -> positions.any { it.id == old.id } }
                        ?: positions.firstOrNull { !it.isPlaceholder }
                        ?: positions.firstOrNull(),
                )
            }
        }

        // The USDC selection is replaced only while USDC is the selected token, so a USDT
        // selection made above is not overwritten by a USDC position.
        if (FundsTransferConfig.stakingToken(state.selectedAgentId) == "USDC" || state.selectedToken == "USDC") {
            val positions = fluidStaking.fetchUSDCPositions(address)
            _uiState.update { current ->
                val selected = if (current.selectedToken == "USDC") {
                    current.selectedPosition?.takeIf { old -> positions.any { it.id == old.id } }
                        ?: positions.firstOrNull { !it.isPlaceholder }
                        ?: positions.firstOrNull()
                } else {
                    current.selectedPosition
                }
                current.copy(usdcPositions = positions, selectedPosition = selected)
            }
            if (state.mode == FundsTransferMode.DEPOSIT) {
                refreshUSDCWalletBalances(address)
            }
        }

        // Trading balance failures are swallowed, which leaves the previous balances on screen
        // instead of showing an error.
        if (state.isTradingAgent) {
            runCatching {
                fundingApi.fetchTokenBalances(state.selectedAgentId, address, token.orEmpty())
            }.onSuccess { balances ->
                _uiState.update { it.copy(tradingBalances = balances) }
            }
        }
    }

    /**
     * Fetches every chain at once inside coroutineScope, so one failing fetch cancels the others
     * and the exception reaches the caller. The chain with the largest balance is chosen only if
     * that balance is positive: {A: 0, B: 20, C: 5} picks B, and all zeros keeps the current
     * chain. On a tie, maxByOrNull keeps the earlier chain.
     */
    private suspend fun refreshUSDCWalletBalances(address: String) {
        val balances = coroutineScope {
            DeFiContractConfig.USDCChain.all.map { chain ->
                async { fetchUsdcWalletBalance(chain, deFiDeposit, address) }
            }.awaitAll().toMap()
        }
        val bestChain = DeFiContractConfig.USDCChain.all
            .maxByOrNull { balances[it] ?: 0.0 }
            ?.takeIf { (balances[it] ?: 0.0) > 0 }
        _uiState.update { current ->
            current.copy(
                usdcWalletBalances = balances,
                // In deposit mode, switch to the chain holding the largest wallet balance
                selectedUSDCChain = if (current.mode == FundsTransferMode.DEPOSIT) {
                    bestChain ?: current.selectedUSDCChain
                } else {
                    current.selectedUSDCChain
                },
            )
        }
    }

    /**
     * An agent without a configured staking token falls back to USDT.
     */
    private fun syncTokenFromAgent() {
        val stakingToken = FundsTransferConfig.stakingToken(_uiState.value.selectedAgentId)
        _uiState.update { it.copy(selectedToken = stakingToken ?: "USDT") }
    }

    /**
     * Both fields are set together so the message and its error styling always match, and the next
     * updateAmount or mode change clears them.
     */
    private fun showToast(message: String, error: Boolean = false) {
        _uiState.update {
            it.copy(
                toastMessage = message,
                toastIsError = error,
            )
        }
    }
}
