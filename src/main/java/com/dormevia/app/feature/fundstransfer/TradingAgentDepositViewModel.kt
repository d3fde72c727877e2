/*
 * Drives a deposit form that moves USDT from the user's wallet into a trading agent, either as a
 * virtual-USDT credit through the funding API or as an on-chain BSC transfer that is then recorded
 * with its transaction hash. bind sets the agent, resets the form and rebuilds the token choices.
 * load then stores the wallet address and auth token and fills in balances, the portfolio and
 * strategy data. submit needs both stored values and does nothing without them, so the expected
 * order is bind, then load, then submit. Every change is published through one immutable state
 * flow, and a successful deposit triggers a fresh load.
 */
package com.dormevia.app.feature.fundstransfer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.fundstransfer.TradingAgentDepositRoute
import com.dormevia.app.core.fundstransfer.TradingAgentDepositToken
import com.dormevia.app.core.fundstransfer.TradingAgentStrategy
import com.dormevia.app.core.fundstransfer.TradingStrategyPortfolio
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.TradingAgentOnChainService
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TradingAgentDepositViewModel @Inject constructor(
    private val fundingApi: TradingAgentFundingApi,
    private val onChain: TradingAgentOnChainService,
    private val analytics: AnalyticsTracker,
    private val appState: AppState
) : ViewModel() {

    /**
     * The single source of screen state; each change replaces the whole value via update, so
     * readers see one consistent snapshot.
     */
    private val _uiState = MutableStateFlow(TradingAgentDepositUiState())
    val uiState: StateFlow<TradingAgentDepositUiState> = _uiState.asStateFlow()

    /**
     * Set only by load, even to null or blank, and read by submit, which quietly returns while
     * either is null.
     */
    private var walletAddress: String? = null
    private var authToken: String? = null

    /**
     * Clears the amount and messages and forces ON_CHAIN_BSC, but leaves balances and portfolio
     * from any earlier agent in place until load runs again.
     */
    fun bind(agentId: String, agentName: String, useRelayOnly: Boolean = false) {
        _uiState.update {
            it.copy(
                agentId = agentId,
                agentName = agentName,
                useRelayOnly = useRelayOnly,
                selectedToken = TradingAgentDepositToken.ON_CHAIN_BSC,
                amount = "",
                didSucceed = false,
                message = null,
                error = null
            )
        }
        refreshTokenOptions()
    }

    /**
     * Resolved from the current agentId on every call, so it follows the most recent bind.
     */
    private fun route() = TradingAgentDepositRoute.resolve(_uiState.value.agentId)

    /**
     * ON_CHAIN_BSC is always offered and listed first; VIRTUAL_USDT is added only for agents the
     * config marks as supporting it. The current selection survives only if it is still offered.
     */
    private fun refreshTokenOptions() {
        val agentId = _uiState.value.agentId
        val options = buildList {
            add(TradingAgentDepositToken.ON_CHAIN_BSC)
            if (FundsTransferConfig.supportsVirtualUSDT(agentId)) {
                add(TradingAgentDepositToken.VIRTUAL_USDT)
            }
        }
        _uiState.update {
            val selected = if (it.selectedToken in options) {
                it.selectedToken
            } else {
                TradingAgentDepositToken.ON_CHAIN_BSC
            }
            it.copy(availableTokens = options, selectedToken = selected)
        }
    }

    /**
     * A null or blank address returns before any loading, so the previous balances stay on screen
     * with isLoading untouched.
     */
    fun load(address: String?, token: String?) {
        walletAddress = address
        authToken = token
        if (address.isNullOrBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                val agentId = _uiState.value.agentId
                // This call, like fetchStrategyPortfolio below, is not wrapped in runCatching, so
                // its failure aborts the whole load into the catch. A failed virtual balance
                // becomes 0.0 and a failed investment address becomes null.
                val onChainUSDT = onChain.fetchBSCUSDTBalance(address)
                val virtualUSDT = if (FundsTransferConfig.supportsVirtualUSDT(agentId)) {
                    runCatching { fundingApi.fetchVirtualAccountBalance(address) }.getOrDefault(0.0)
                } else {
                    0.0
                }
                val investment = if (token.isNullOrBlank()) {
                    null
                } else {
                    runCatching { fundingApi.fetchInvestmentAddress(agentId, token) }.getOrNull()
                }
                // Fetched only when there is an auth token and the route deposits into a strategy;
                // otherwise an empty portfolio is used.
                val cachedPortfolio = if (token.isNullOrBlank() || !route().usesStrategyOnDeposit) {
                    TradingStrategyPortfolio()
                } else {
                    fundingApi.fetchStrategyPortfolio(agentId, token)
                }
                // Per-token balances are requested only with an auth token, and only for
                // trade-like agents or when bind asked for relay-only mode; a failure yields null.
                val portfolio = if (token.isNullOrBlank() ||
                    (!FundsTransferConfig.isTradeLikeAgent(agentId) && !_uiState.value.useRelayOnly)
                ) {
                    null
                } else {
                    runCatching {
                        fundingApi.fetchTokenBalances(agentId, address, token)
                    }.getOrNull()
                }
                // Without token balances, the strategy portfolio's invested amount stands in for the on-chain portfolio
                val onChainPortfolio = portfolio?.onChainPortfolioUsd ?: cachedPortfolio.investedUsd
                val virtualPortfolio = portfolio?.virtualPortfolioUsd ?: 0.0
                // portfolioUsd sums both portfolios, for example 120.5 on-chain + 30 virtual =
                // 150.5. lockStrategy looks only at the strategy's invested amount and ignores
                // 0.01 USD or less.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        usdtBalance = onChainUSDT,
                        virtualBalance = virtualUSDT,
                        portfolioUsd = onChainPortfolio + virtualPortfolio,
                        onChainPortfolioUsd = onChainPortfolio,
                        virtualPortfolioUsd = virtualPortfolio,
                        depositedUsd = cachedPortfolio.investedUsd,
                        investmentAddress = investment,
                        selectedStrategy = cachedPortfolio.strategy,
                        strategyApyLabel = cachedPortfolio.apyLabel(cachedPortfolio.strategy),
                        strategyApy = cachedPortfolio.strategyApy,
                        lockStrategy = cachedPortfolio.investedUsd > 0.01,
                        error = null
                    )
                }
            } catch (e: Exception) {
                // Every earlier field keeps its old value; only the loading flag and the error
                // change.
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    fun selectToken(token: TradingAgentDepositToken) {
        _uiState.update { it.copy(selectedToken = token, amount = "", didSucceed = false) }
    }

    fun selectStrategy(strategy: TradingAgentStrategy) {
        _uiState.update {
            // A temporary portfolio carrying the current APY data, used only to compute the label
            // for the newly chosen strategy without another network call.
            val placeholder = TradingStrategyPortfolio(strategyApy = it.strategyApy)
            it.copy(
                selectedStrategy = strategy,
                strategyApyLabel = placeholder.apyLabel(strategy)
            )
        }
    }

    fun updateAmount(value: String) {
        _uiState.update {
            it.copy(amount = value, didSucceed = false, message = null, error = null)
        }
    }

    /**
     * percent is a fraction of activeBalance: a balance of 10 with 0.25 gives 2.5. A zero or
     * negative balance leaves the amount unchanged.
     */
    fun applyPercent(percent: Double) {
        val balance = _uiState.value.activeBalance
        if (balance <= 0) return
        val value = balance * percent
        updateAmount(trimAmount(value))
    }

    private fun trimAmount(value: Double): String {
        // Cuts to six decimals and then drops trailing zeros and a dangling dot, so "3.000000"
        // becomes "3." and then "3".
        return NumberFormat.roundedDown(value, 6).trimEnd('0').trimEnd('.')
    }

    fun submit(
        privateKeyHex: String?,
        onSuccess: ((String) -> Unit)? = null
    ) {
        // An unparsable amount or missing credentials return with no message; only the range check
        // below reports an error.
        val amount = _uiState.value.amount.toDoubleOrNull() ?: return
        val address = walletAddress ?: return
        val token = authToken ?: return
        // An amount of 0, a negative amount or one above activeBalance, for example 15 against
        // 12.5, is rejected before any network call.
        if (amount <= 0 || amount > _uiState.value.activeBalance) {
            _uiState.update { it.copy(error = "Insufficient balance") }
            return
        }
        viewModelScope.launch {
            // The snapshot feeds only the attempt event; the later steps reread _uiState.value, so
            // they see any change made while the call is suspended.
            val snapshot = _uiState.value
            val tokenScope = snapshot.selectedToken.name.lowercase(Locale.ROOT)
            // Routes that do not deposit into a strategy report an empty strategy string to
            // analytics.
            val strategyScope = if (route().usesStrategyOnDeposit) snapshot.selectedStrategy.apiValue else ""
            analytics.track(
                "trading_agent_deposit_attempt",
                mapOf(
                    "agentId" to snapshot.agentId,
                    "amount" to amount.toString(),
                    "strategy" to strategyScope,
                    "token" to tokenScope
                )
            )
            _uiState.update { it.copy(isSubmitting = true, message = null, error = null) }
            try {
                val agentId = _uiState.value.agentId
                // The virtual path is one API call. The on-chain path transfers first and then
                // records the resulting hash, so a failure while recording happens after the
                // transfer has already been sent.
                val successMessage = if (_uiState.value.selectedToken == TradingAgentDepositToken.VIRTUAL_USDT) {
                    fundingApi.depositVirtualUSDT(
                        agentId = agentId,
                        address = address,
                        amount = amount,
                        token = token
                    )
                    "Successfully deposited ${NumberFormat.separator(amount, 2)} Virtual USDT"
                } else {
                    // Prefers the address cached by load and fetches it only when that lookup
                    // failed or was skipped.
                    val investmentAddress = _uiState.value.investmentAddress
                        ?: fundingApi.fetchInvestmentAddress(agentId, token)
                    val txHash = onChain.transferUSDT(
                        from = address,
                        to = investmentAddress,
                        amount = amount,
                        privateKeyHex = privateKeyHex
                    )
                    // A null here both omits the strategy from the recorded deposit and drops the
                    // label suffix from the message.
                    val strategy = if (route().usesStrategyOnDeposit) {
                        _uiState.value.selectedStrategy.apiValue
                    } else {
                        null
                    }
                    fundingApi.recordOnChainDeposit(
                        agentId = agentId,
                        txHash = txHash,
                        strategy = strategy,
                        token = token
                    )
                    val strategySuffix = if (strategy != null) {
                        " (${_uiState.value.selectedStrategy.label})"
                    } else {
                        ""
                    }
                    "Successfully deposited ${NumberFormat.separator(amount, 2)} USDT$strategySuffix"
                }
                // Clearing the amount after success stops the same value from being resubmitted by
                // accident.
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        amount = "",
                        didSucceed = true,
                        message = successMessage
                    )
                }
                analytics.track(
                    "trading_agent_deposit_success",
                    mapOf(
                        "agentId" to agentId,
                        "amount" to amount.toString(),
                        "strategy" to if (route().usesStrategyOnDeposit) _uiState.value.selectedStrategy.apiValue else "",
                        "token" to _uiState.value.selectedToken.name.lowercase(Locale.ROOT)
                    )
                )
                // The callback runs before the allocation refresh and the reload. load starts its
                // own coroutine and stores the address and token again.
                onSuccess?.invoke(successMessage)
                appState.requestAgentAllocationRefresh()
                load(address, token)
            } catch (e: Exception) {
                // A null exception message becomes an empty error string.
                val message = e.message ?: ""
                analytics.track(
                    "trading_agent_deposit_failed",
                    mapOf(
                        "agentId" to _uiState.value.agentId,
                        "amount" to amount.toString(),
                        "error" to message
                    )
                )
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        error = if (message.contains("reject", ignoreCase = true) ||
                            message.contains("denied", ignoreCase = true)
                        ) {
                            "Transaction cancelled"
                        } else {
                            message
                        }
                    )
                }
            }
        }
    }
}
