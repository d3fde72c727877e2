/*
 * Drives a wallet-to-wallet token transfer through the RECIPIENT, ASSET, OTP and SUCCESS steps,
 * keeping every screen value in one immutable WalletTransferUiState held in a StateFlow. A caller
 * first calls bind or prepare with the auth token, which loads chains and balances for the default
 * chain. After that, the input setters, goToAssetStep, initiateTransfer and verifyOtp advance the
 * flow. Each network call runs in viewModelScope and writes its result or error message back into
 * the shared state.
 */
package com.dormevia.app.feature.wallettransfer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.WalletTransferApi
import com.dormevia.app.core.util.NumberFormat
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WalletTransferViewModel @Inject constructor(
    private val api: WalletTransferApi
) : ViewModel() {

    /**
     * All screen state lives in this single flow and changes only through update with copy, so
     * concurrent coroutines each apply their change to the latest value rather than to a stale
     * snapshot.
     */
    private val _uiState = MutableStateFlow(WalletTransferUiState())
    val uiState: StateFlow<WalletTransferUiState> = _uiState.asStateFlow()

    /**
     * This is kept apart from the UI state, so reset leaves the session signed in;
     * initiateTransfer and verifyOtp read it at call time.
     */
    private var authToken: String? = null

    /**
     * Stores the addresses right away. Chains and balances load only when a token is given; a null
     * token leaves the chain list empty until prepare is called.
     */
    fun bind(fromAddress: String, userEmail: String?, token: String?) {
        authToken = token
        _uiState.update { it.copy(fromAddress = fromAddress, userEmail = userEmail) }
        if (token != null) {
            viewModelScope.launch {
                prepare(token)
            }
        }
    }

    fun updateToAddress(value: String) {
        _uiState.update { it.copy(toAddress = value) }
    }

    fun updateAmount(value: String) {
        _uiState.update { it.copy(amount = value) }
    }

    fun updateOtpCode(value: String) {
        // Non-digits are dropped and the result is capped at six characters, so pasting "12-34
        // 567" stores "123456".
        val cleaned = value.filter { it.isDigit() }.take(6)
        _uiState.update { it.copy(otpCode = cleaned) }
    }

    fun otpCountdownText(): String {
        val expiresAt = _uiState.value.expiresAt ?: return ""
        return try {
            // A timestamp sent without a zone suffix is treated as UTC. Any parse failure shows an
            // empty string instead of throwing.
            val isoValue = if (expiresAt.endsWith("Z")) expiresAt else "${expiresAt}Z"
            val expire = DateTimeFormatter.ISO_INSTANT.parse(isoValue).let { Instant.from(it) }
            // Time already past is clamped to zero, so an expired session shows "00:00" rather
            // than a negative value. For example, 125 seconds left gives min 2, sec 5 and "02:05".
            val seconds = ChronoUnit.SECONDS.between(Instant.now(), expire).coerceAtLeast(0)
            val min = seconds / 60
            val sec = seconds % 60
            "%02d:%02d".format(min, sec)
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Clears the recipient, amount, step, OTP session and balances while keeping the identity and
     * chain selection. selectedToken is cleared too, so the balances must be reloaded before a
     * token can be picked again.
     */
    fun reset() {
        _uiState.update {
            WalletTransferUiState(
                fromAddress = it.fromAddress,
                userEmail = it.userEmail,
                chains = it.chains,
                selectedChain = it.selectedChain
            )
        }
    }

    fun goBackToRecipient() {
        _uiState.update { it.copy(step = TransferStep.RECIPIENT, errorMessage = null) }
    }

    /**
     * A failed chain fetch counts the same as an empty reply and falls back to the built-in list.
     * loadBalances runs inside the try, so the finally turns the spinner off even when it bails
     * out for a changed chain.
     */
    suspend fun prepare(token: String) {
        authToken = token
        _uiState.update { it.copy(isLoading = true) }
        try {
            val fetched = runCatching { api.fetchChains() }.getOrElse { emptyList() }
            // Fall back to the built-in chains when the server returns none
            val chains = fetched.ifEmpty { getDefaultChains() }
            // Chain id 56 is preferred when present; otherwise the first chain is used, or null
            // when the list is empty.
            val defaultChain = chains.firstOrNull { chain -> chain.chain_id == 56 } ?: chains.firstOrNull()
            _uiState.update { it.copy(chains = chains, selectedChain = defaultChain) }
            if (defaultChain != null) {
                loadBalances(token, defaultChain.chain_id)
            }
        } finally {
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * The token and gas estimate are cleared because they belong to the previous chain. Balances
     * reload only when a token has been bound.
     */
    fun selectChain(chain: WalletTransferApi.Chain) {
        _uiState.update {
            it.copy(selectedChain = chain, selectedToken = null, gasEstimate = null, errorMessage = null)
        }
        authToken?.let { token ->
            viewModelScope.launch {
                loadBalances(token, chain.chain_id)
            }
        }
    }

    fun selectToken(token: WalletTransferApi.TokenBalance) {
        _uiState.update { it.copy(selectedToken = token, gasEstimate = null, errorMessage = null) }
    }

    /**
     * The formatted balance is preferred. If it is empty, the raw balance is rounded down to six
     * places so the amount never exceeds the holding.
     */
    fun applyMaxAmount() {
        val token = _uiState.value.selectedToken ?: return
        val balance = token.balance.toDoubleOrNull() ?: return
        val display = if (token.balance_formatted.isNotEmpty()) token.balance_formatted else NumberFormat.roundedDown(balance, 6)
        _uiState.update { it.copy(amount = display) }
    }

    fun goToAssetStep() {
        val addressInput = _uiState.value.toAddress.trim()
        if (!isValidAddress(addressInput)) {
            _uiState.update { it.copy(errorMessage = "Invalid wallet address") }
            return
        }
        // The same-wallet comparison ignores case because hex addresses may differ only in letter
        // case.
        if (addressInput.equals(_uiState.value.fromAddress, ignoreCase = true)) {
            _uiState.update { it.copy(errorMessage = "Cannot transfer to the same wallet") }
            return
        }
        _uiState.update { it.copy(step = TransferStep.ASSET, toAddress = addressInput, errorMessage = null) }
    }

    /**
     * All input checks run synchronously before any network work. Each failure sets one message
     * and leaves the step unchanged.
     */
    fun initiateTransfer() {
        val token = authToken
        if (token.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "Please sign in first") }
            return
        }
        val chain = _uiState.value.selectedChain
        val tokenBalance = _uiState.value.selectedToken
        if (chain == null || tokenBalance == null) {
            _uiState.update { it.copy(errorMessage = "Select a token") }
            return
        }
        val amountStr = _uiState.value.amount.trim()
        val amountValue = amountStr.toDoubleOrNull()
        if (amountValue == null || amountValue <= 0.0) {
            _uiState.update { it.copy(errorMessage = "Enter a valid amount") }
            return
        }
        val holding = tokenBalance.balance.toDoubleOrNull()
        // When the balance string cannot be parsed, the balance check is skipped and the server
        // decides.
        if (holding != null && amountValue > holding) {
            _uiState.update { it.copy(errorMessage = "Insufficient balance") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            try {
                val tokenAddr = normalizedTokenAddress(tokenBalance.token_address)
                // The gas estimate and the initiate call run in sequence. If either throws, the
                // catch keeps the user on the ASSET step with the exception message, and no OTP
                // session is stored.
                val gas = api.estimateGas(token, chain.chain_id, _uiState.value.toAddress, amountStr, tokenAddr)
                val initiate = api.initiateTransfer(token, chain.chain_id, _uiState.value.toAddress, amountStr, tokenAddr)
                _uiState.update {
                    it.copy(
                        step = TransferStep.OTP,
                        otpCode = "",
                        gasEstimate = gas,
                        transferSessionId = initiate.transfer_session_id,
                        expiresAt = initiate.expires_at,
                        isSubmitting = false
                    )
                }
            } catch (error: Exception) {
                _uiState.update { state ->
                    state.copy(isSubmitting = false, errorMessage = error.message)
                }
            }
        }
    }

    /**
     * Returns silently without a token or session, because the OTP step is only reached after
     * initiateTransfer stores a session id.
     */
    fun verifyOtp() {
        val token = authToken
        val sessionId = _uiState.value.transferSessionId
        if (token.isNullOrBlank() || sessionId.isNullOrBlank()) return
        val code = _uiState.value.otpCode.trim()
        if (code.length != 6 || !code.all { it.isDigit() }) {
            _uiState.update { it.copy(errorMessage = "Enter the 6-digit code") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            try {
                val verifyResp = api.verifyAndExecute(token, sessionId, code)
                // Only an explicit false counts as failure; a null success flag moves on to
                // SUCCESS.
                if (verifyResp.success == false) throw IllegalStateException(verifyResp.message ?: "Verification failed")
                _uiState.update {
                    it.copy(
                        step = TransferStep.SUCCESS,
                        txHash = verifyResp.tx_hash,
                        transferId = verifyResp.transfer_id,
                        isSubmitting = false
                    )
                }
            } catch (error: Exception) {
                _uiState.update { it.copy(isSubmitting = false, errorMessage = error.message) }
            }
        }
    }

    /**
     * Both branches ignore the result when the user has switched chains in the meantime, so a slow
     * reply for an old chain cannot overwrite newer balances.
     */
    private suspend fun loadBalances(token: String, chainId: Int) {
        _uiState.update { it.copy(isLoading = true) }
        try {
            val balances = api.fetchBalances(token, chainId)
            _uiState.update { state ->
                if (state.selectedChain?.chain_id != chainId) return@update state
                // A token the user has already chosen is kept; otherwise the first balance becomes
                // the default, or null when the list is empty.
                val selected = state.selectedToken ?: balances.firstOrNull()
                state.copy(balances = balances, selectedToken = selected, isLoading = false)
            }
        } catch (error: Exception) {
            _uiState.update { state ->
                if (state.selectedChain?.chain_id != chainId) return@update state
                state.copy(isLoading = false, errorMessage = error.message, balances = emptyList())
            }
        }
    }

    /**
     * Both an empty address and the all-zero hex address become null, so the API calls receive no
     * token address in those cases.
     */
    private fun normalizedTokenAddress(address: String?): String? {
        if (address.isNullOrEmpty()) return null
        return if (address.equals("0x0000000000000000000000000000000000000000", ignoreCase = true)) null else address
    }

    /**
     * Accepts "0x" followed by exactly 40 hex digits. Checksum case is not verified.
     */
    private fun isValidAddress(value: String): Boolean {
        return value.matches(Regex("^0x[a-fA-F0-9]{40}$"))
    }

    /**
     * This list is used only when the server returns no chains or the fetch fails, and it includes
     * chain 56 so the default selection still applies.
     */
    private fun getDefaultChains(): List<WalletTransferApi.Chain> = listOf(
        WalletTransferApi.Chain(56, "BSC", "BNB", "https://bscscan.com"),
        WalletTransferApi.Chain(1, "Ethereum", "ETH", "https://etherscan.io"),
        WalletTransferApi.Chain(42161, "Arbitrum", "ETH", "https://arbiscan.io")
    )
}
