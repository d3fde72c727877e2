/*
 * Runs the withdraw screen for one trading agent and keeps all of its state in one StateFlow. The
 * calls are expected in a set order: bind sets the agent and resets the form, then load stores the
 * wallet address and auth token and fetches balances. The user then picks a token, enters an
 * amount or a percentage, and calls submit. The token choice decides which balance is shown and
 * which withdrawal endpoint submit calls. After a successful withdrawal, submit reloads balances
 * with the same cached address and token.
 */
package com.dormevia.app.feature.fundstransfer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.fundstransfer.TradingAgentDepositRoute
import com.dormevia.app.core.fundstransfer.TradingAgentDepositToken
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.util.NumberFormat
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TradingAgentWithdrawViewModel @Inject constructor(
    private val fundingApi: TradingAgentFundingApi,
    private val analytics: AnalyticsTracker,
    private val appState: AppState,
) : ViewModel() {

    /**
     * Every change goes through update, so each copy builds on the latest state rather than on a
     * stale snapshot.
     */
    private val _uiState = MutableStateFlow(TradingAgentWithdrawUiState())
    val uiState: StateFlow<TradingAgentWithdrawUiState> = _uiState.asStateFlow()

    /**
     * Cached by load so that selectToken and submit can refetch without being given the address
     * and token again; submit does nothing while authToken is null.
     */
    private var walletAddress: String? = null
    private var authToken: String? = null

    /**
     * Resets the selection to ON_CHAIN_BSC and clears the form, but balances from an earlier agent
     * stay in place until load runs again.
     */
    fun bind(agentId: String, agentName: String, useRelayStyle: Boolean = false) {
        _uiState.update {
            it.copy(
                agentId = agentId,
                agentName = agentName,
                useRelayStyle = useRelayStyle,
                selectedToken = TradingAgentDepositToken.ON_CHAIN_BSC,
                amount = "",
                didSucceed = false,
                message = null,
                error = null,
            )
        }
        refreshTokenOptions()
    }

    /**
     * VIRTUAL_USDT is offered only when relay style is on and the config supports this agent. If
     * the current selection is no longer offered, it falls back to ON_CHAIN_BSC.
     */
    private fun refreshTokenOptions() {
        val agentId = _uiState.value.agentId
        val tokens = buildList {
            add(TradingAgentDepositToken.ON_CHAIN_BSC)
            if (_uiState.value.useRelayStyle && FundsTransferConfig.supportsVirtualUSDT(agentId)) {
                add(TradingAgentDepositToken.VIRTUAL_USDT)
            }
        }
        _uiState.update { state ->
            state.copy(
                availableTokens = tokens,
                selectedToken = if (tokens.contains(state.selectedToken)) {
                    state.selectedToken
                } else {
                    TradingAgentDepositToken.ON_CHAIN_BSC
                },
            )
        }
    }

    /**
     * The address and token are stored even when the address is blank; in that case nothing is
     * fetched and isLoading is left unchanged.
     */
    fun load(address: String?, token: String?) {
        walletAddress = address
        authToken = token
        if (address.isNullOrBlank()) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val agentId = _uiState.value.agentId
                val route = TradingAgentDepositRoute.resolve(agentId)
                // Each fetch is wrapped in runCatching, so a failed request becomes null instead
                // of reaching the catch block below.
                val portfolio = if (token.isNullOrBlank()) {
                    null
                } else if (route.usesStrategyOnDeposit) {
                    runCatching { fundingApi.fetchStrategyPortfolio(agentId, token) }.getOrNull()
                } else {
                    null
                }
                val balances = if (token.isNullOrBlank()) {
                    null
                } else {
                    runCatching { fundingApi.fetchTokenBalances(agentId, address, token) }.getOrNull()
                }
                // Without token balances, fall back to the strategy portfolio value
                val onChain = balances?.onChainUsdtBalance ?: portfolio?.investedUsd ?: 0.0
                val virtual = balances?.virtualUsdtBalance ?: 0.0
                val selected = _uiState.value.selectedToken
                // The selection is read after both fetches have finished, so a token picked during
                // loading is still used for the result.
                val active = if (selected == TradingAgentDepositToken.VIRTUAL_USDT) virtual else onChain
                // With no balances but an invested value of 120, the portfolio value is 120 and
                // the on-chain balance falls back to 120 as well.
                val activePortfolio = when {
                    balances == null -> portfolio?.investedUsd ?: 0.0
                    selected == TradingAgentDepositToken.VIRTUAL_USDT -> balances.virtualPortfolioUsd
                    else -> balances.onChainPortfolioUsd
                }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        onChainBalance = onChain,
                        virtualBalance = virtual,
                        activeBalance = active,
                        portfolioUsd = activePortfolio,
                        depositedUsd = portfolio?.investedUsd ?: activePortfolio,
                        error = null,
                    )
                }
            } catch (error: Exception) {
                // Only failures outside the wrapped fetches, such as resolving the route, end up
                // here.
                _uiState.update { it.copy(isLoading = false, error = error.message) }
            }
        }
    }

    /**
     * Shows the cached balance for the new token straight away, then refetches to replace it with
     * a fresh value.
     */
    fun selectToken(token: TradingAgentDepositToken) {
        _uiState.update {
            it.copy(
                selectedToken = token,
                activeBalance = it.balanceFor(token),
                amount = "",
                didSucceed = false,
            )
        }
        load(walletAddress, authToken)
    }

    /**
     * Clears any message and error so that stale feedback disappears while the user edits the
     * amount.
     */
    fun updateAmount(value: String) {
        _uiState.update {
            it.copy(
                amount = value,
                message = null,
                error = null,
            )
        }
    }

    /**
     * The percent is a fraction: with a balance of 25.0 and a percent of 0.25, the amount is 6.25.
     * A balance of zero or less leaves the amount as it is.
     */
    fun applyPercent(percent: Double) {
        val balance = _uiState.value.activeBalance
        if (balance <= 0) return
        val amount = balance * percent
        // Written with '.' so submit can parse the value. "6.250000" is trimmed to "6.25" and
        // "100.000000" to "100".
        updateAmount(NumberFormat.roundedDown(amount, 6).trimEnd('0').trimEnd('.'))
    }

    fun submit(onSuccess: ((String) -> Unit)? = null) {
        // An amount that doesn't parse, or a missing auth token, ends the call silently without
        // setting an error.
        val amount = _uiState.value.amount.toDoubleOrNull() ?: return
        val token = authToken ?: return
        if (amount <= 0) {
            _uiState.update { it.copy(error = "Enter a valid amount") }
            return
        }
        // The upper bound is checked only when activeBalance is positive, so it is skipped while
        // balances are unknown or zero.
        if (_uiState.value.activeBalance > 0 && amount > _uiState.value.activeBalance) {
            _uiState.update { it.copy(error = "Amount exceeds maximum withdrawable amount") }
            return
        }

        viewModelScope.launch {
            val state = _uiState.value
            analytics.track(
                "trading_agent_withdraw_attempt",
                mapOf(
                    "agentId" to state.agentId,
                    "amount" to amount.toString(),
                    "token" to state.selectedToken.name.lowercase(),
                ),
            )
            _uiState.update { it.copy(isSubmitting = true, error = null) }
            try {
                val agentId = _uiState.value.agentId
                // The virtual endpoint is used only when relay style is on and VIRTUAL_USDT is
                // selected; every other case withdraws on-chain.
                val isVirtual = _uiState.value.useRelayStyle &&
                    _uiState.value.selectedToken == TradingAgentDepositToken.VIRTUAL_USDT
                if (isVirtual) {
                    fundingApi.withdrawVirtualUSDT(agentId, amount, token)
                } else {
                    fundingApi.withdrawOnChain(agentId, amount, token)
                }
                val tokenLabel = if (isVirtual) "Virtual USDT" else "USDT"
                // The amount is shown with two decimals in the success message, while the full
                // parsed value is sent to the endpoint.
                val success = "Successfully withdrew ${NumberFormat.separator(amount, 2)} $tokenLabel"
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        amount = "",
                        didSucceed = true,
                        message = success,
                    )
                }
                analytics.track(
                    "trading_agent_withdraw_success",
                    mapOf(
                        "agentId" to agentId,
                        "amount" to amount.toString(),
                        "token" to _uiState.value.selectedToken.name.lowercase(),
                    ),
                )
                // The callback runs before the allocation refresh and the reload, and receives the
                // same text that was stored in message.
                onSuccess?.invoke(success)
                appState.requestAgentAllocationRefresh()
                // The token captured at the start of submit is reused here, together with the
                // cached wallet address.
                load(walletAddress, token)
            } catch (error: Exception) {
                analytics.track(
                    "trading_agent_withdraw_failed",
                    mapOf(
                        "agentId" to _uiState.value.agentId,
                        "amount" to amount.toString(),
                        "error" to (error.message ?: "unknown"),
                    ),
                )
                // error stays null when the exception has no message.
                _uiState.update { it.copy(isSubmitting = false, error = error.message) }
            }
        }
    }
}
