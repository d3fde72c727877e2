/*
 * Runs a paid agent-subscription checkout. It fetches a price quote for the chosen chain and
 * token. On the primary action it creates or reuses a payment intent, checks the wallet's token
 * allowance, and sends either an approve transaction or the purchase transaction. After a purchase
 * is sent, it polls the subscription status every five seconds until access is granted, then
 * records an analytics event and calls onSuccess. All progress is kept in one state flow that the
 * UI observes, and init must be called first because loadQuote does nothing while agentId is
 * blank.
 */
package com.dormevia.app.feature.payments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.AgentSubscriptionApi
import com.dormevia.app.core.payment.AgentSubscriptionConfig
import com.dormevia.app.core.wallet.EVMABIEncoder
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AgentSubscriptionPurchaseViewModel @Inject constructor(
    private val subscriptionApi: AgentSubscriptionApi,
    private val txService: EVMWalletTransactionService,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    private val _uiState = MutableStateFlow(SubscriptionPurchaseUiState())
    val uiState: StateFlow<SubscriptionPurchaseUiState> = _uiState.asStateFlow()

    /**
     * Holds at most one polling loop, because startPolling cancels the previous loop before it
     * launches a new one.
     */
    private var pollJob: Job? = null
    /**
     * Assigned by the caller and invoked from the polling coroutine once the subscription is
     * confirmed.
     */
    var onSuccess: (() -> Unit)? = null

    fun init(agentId: String, agentName: String) {
        // Resets every checkout field to its default: chain 56, token key "usdt", the SELECT
        // stage, and no quote, intent, error or hash. It then requests a quote for that pair.
        _uiState.update {
            it.copy(
                agentId = agentId,
                agentName = agentName,
                selectedChainId = 56,
                selectedTokenKey = "usdt",
                stage = SubscriptionPurchaseStage.SELECT,
                quote = null,
                intent = null,
                errorMessage = null,
                txHash = null
            )
        }
        loadQuote()
    }

    fun selectChain(chainId: Int) {
        // Picks the first configured token for the new chain, or "usdt" if the chain has none. The
        // quote and intent are cleared because both depend on the chain and token.
        val firstToken = AgentSubscriptionConfig.tokens(chainId).firstOrNull()?.key ?: "usdt"
        _uiState.update {
            it.copy(
                selectedChainId = chainId,
                selectedTokenKey = firstToken,
                quote = null,
                intent = null
            )
        }
        loadQuote()
    }

    fun selectToken(tokenKey: String) {
        // Clearing the intent forces primaryAction to create a new one for the new token.
        _uiState.update { it.copy(selectedTokenKey = tokenKey, quote = null, intent = null) }
        loadQuote()
    }

    fun loadQuote() {
        // The selection is captured before launching, so the response can be matched against the
        // selection it was requested for.
        val state = _uiState.value
        // Returns silently when the chain and token pair has no config entry.
        val token = AgentSubscriptionConfig.token(state.selectedChainId, state.selectedTokenKey) ?: return
        if (state.agentId.isBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isQuoteLoading = true, errorMessage = null) }
            try {
                val quote = subscriptionApi.queryQuote(
                    agentId = state.agentId,
                    chainId = state.selectedChainId,
                    tokenAddress = token.address,
                    tokenSymbol = token.symbol
                )
                _uiState.update {
                    // Drops a stale result. For example, a quote requested for chain 56 and "usdt"
                    // arrives after the user has switched to another chain. The state is then left
                    // unchanged, and isQuoteLoading is cleared only by the newer request.
                    if (it.agentId == state.agentId &&
                        it.selectedChainId == state.selectedChainId &&
                        it.selectedTokenKey == state.selectedTokenKey
                    ) {
                        it.copy(quote = quote, isQuoteLoading = false)
                    } else {
                        it
                    }
                }
            } catch (error: Exception) {
                // Unlike the success path, errors are applied even if the selection has changed
                // since the request began.
                _uiState.update { it.copy(isQuoteLoading = false, errorMessage = error.message) }
            }
        }
    }

    /**
     * Each call advances one step. A missing wallet moves the stage to CONNECT_WALLET, a missing
     * sign-in token sets an error, and a missing quote or token config triggers a quote reload.
     * Otherwise the call sends either an approval or the purchase. After an approval the user
     * calls again, and the allowance is rechecked before the purchase is sent.
     */
    fun primaryAction(
        walletAddress: String?,
        token: String?,
        privateKeyHex: String?
    ) {
        if (walletAddress.isNullOrBlank()) {
            _uiState.update { it.copy(stage = SubscriptionPurchaseStage.CONNECT_WALLET) }
            return
        }
        if (token.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "Sign in required.") }
            return
        }
        val payToken = AgentSubscriptionConfig.token(
            _uiState.value.selectedChainId,
            _uiState.value.selectedTokenKey
        )
        val quote = _uiState.value.quote
        if (payToken == null || quote == null) {
            loadQuote()
            return
        }
        // Prevents two transaction flows from running at once. The check comes after the quote
        // check, so a missing quote still reloads while a flow is busy.
        if (_uiState.value.isBusy) return
        _uiState.update { it.copy(isBusy = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                // Reuses the intent stored by an earlier call. This way the purchase that follows
                // an approval uses the same intent id, amount and signature that the approval
                // covered.
                val intent = _uiState.value.intent ?: run {
                    val created = subscriptionApi.createIntent(
                        agentId = _uiState.value.agentId,
                        chainId = _uiState.value.selectedChainId,
                        tokenAddress = payToken.address,
                        tokenSymbol = payToken.symbol,
                        wallet = walletAddress,
                        token = token
                    ) ?: error("Payment intent unavailable")
                    _uiState.update { it.copy(intent = created) }
                    created
                }

                // The allowance must cover the intent's gross amount, with the intent's contract
                // as spender.
                val hasAllowance = txService.hasSufficientAllowance(
                    chainId = _uiState.value.selectedChainId,
                    token = payToken.address,
                    owner = walletAddress,
                    spender = intent.contractAddress,
                    requiredWei = intent.grossAmountTokenWei
                )
                if (!hasAllowance) {
                    _uiState.update { it.copy(stage = SubscriptionPurchaseStage.APPROVE) }
                    val approvalData = EVMABIEncoder.encodeApprove(
                        spender = intent.contractAddress,
                        amountWei = intent.grossAmountTokenWei
                    )
                    // The approval is sent to the token contract, not the intent contract. The
                    // stage stays APPROVE with isBusy cleared, so the next primaryAction call
                    // performs the purchase.
                    val hash = txService.sendContractTransaction(
                        from = walletAddress,
                        chainId = _uiState.value.selectedChainId,
                        contractAddress = payToken.address,
                        data = approvalData,
                        privateKeyHex = privateKeyHex
                    )
                    _uiState.update {
                        it.copy(txHash = hash, isBusy = false)
                    }
                    return@launch
                }

                _uiState.update { it.copy(stage = SubscriptionPurchaseStage.PURCHASE) }
                // Every field of the server-signed intent is passed through unchanged, so the
                // contract can verify the signature against them.
                val data = EVMABIEncoder.encodePurchaseAgentSubscription(
                    intentId = intent.id,
                    tokenAddress = intent.tokenAddress,
                    grossAmountWei = intent.grossAmountTokenWei,
                    sellerWallet = intent.sellerWallet,
                    feeBps = intent.feeBps,
                    deadline = intent.deadline,
                    signatureHex = intent.signature
                )
                val hash = txService.sendContractTransaction(
                    from = walletAddress,
                    chainId = _uiState.value.selectedChainId,
                    contractAddress = intent.contractAddress,
                    data = data,
                    privateKeyHex = privateKeyHex
                )
                _uiState.update {
                    it.copy(txHash = hash, stage = SubscriptionPurchaseStage.PROCESSING, isBusy = false)
                }
                // Polling authenticates with the sign-in token, not the wallet.
                startPolling(token)
            } catch (error: Exception) {
                // Any failure in intent creation, the allowance check or sending clears isBusy and
                // shows the message. The stage keeps its last value and the stored intent is kept
                // for a retry.
                _uiState.update { it.copy(isBusy = false, errorMessage = error.message) }
            }
        }
    }

    private fun startPolling(token: String) {
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            while (true) {
                // The delay comes first, so the first status request is made five seconds after
                // the purchase is sent.
                delay(5_000)
                try {
                    val status = subscriptionApi.subscriptionStatus(
                        agentId = _uiState.value.agentId,
                        token = token
                    )
                    // Both conditions are required. A null status or any other sync status keeps
                    // the loop running.
                    if (status?.hasAccess == true && status.serviceSyncStatus == "success") {
                        analytics.track(
                            "explore_agent_subscribe_success",
                            mapOf(
                                "agentId" to _uiState.value.agentId,
                                "agentName" to _uiState.value.agentName
                            )
                        )
                        _uiState.update {
                            it.copy(stage = SubscriptionPurchaseStage.SUCCESS, isBusy = false, isQuoteLoading = false)
                        }
                        onSuccess?.invoke()
                        break
                    }
                } catch (error: Exception) {
                    // Errors do not end the loop, which keeps polling until success or
                    // cancellation.
                    _uiState.update { it.copy(errorMessage = error.message) }
                }
            }
        }
    }

    override fun onCleared() {
        pollJob?.cancel()
        super.onCleared()
    }
}
