/*
 * Drives a USDT staking screen: load fetches per-chain balances, picks the richest chain and
 * checks the existing allowance, then the amount and chain setters keep hasApproved in step with
 * the chain and amount. submit is a two-pass flow: while hasApproved is false it only sends an
 * approval, and once it is true it rechecks the allowance and stakes. All state lives in one
 * immutable USDTStakingUiState replaced through update/copy, and walletAddress must be set by load
 * before submit or the allowance checks do anything.
 */
package com.dormevia.app.feature.agentchat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.fundstransfer.USDTStakingContractConfig
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.USDTStakingService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * USDTStakingViewModel.kt
 *
 * Manages USDT staking state and actions.
 *
 * Minimum: 10 USDT — Maximum: 1000 USDT per transaction.
 * Chains are sorted highest USDT balance first.
 */
class USDTStakingViewModel @Inject constructor(
    private val stakingService: USDTStakingService
) : ViewModel() {

    /**
     * Each change replaces the whole state with a copy, so collectors always see one consistent
     * snapshot.
     */
    private val _state = MutableStateFlow(USDTStakingUiState())
    val state: StateFlow<USDTStakingUiState> = _state.asStateFlow()

    /**
     * Stored exactly as passed to load, before the blank check. While it is null, submit,
     * canSubmit and refreshApproval all stop early.
     */
    private var walletAddress: String? = null

    // ── Computed ──────────────────────────────────────────────────────────────

    val balance: Double get() =
        _state.value.chainBalances[_state.value.selectedChain] ?: 0.0

    /** Chains sorted highest USDT balance first */
    val sortedChains: List<USDTStakingContractConfig.Chain>
        get() = USDTStakingContractConfig.Chain.all
            .sortedByDescending { _state.value.chainBalances[it] ?: 0.0 }

    /**
     * A non-numeric amount fails at once. The balance test uses <=, so staking the entire balance
     * of the selected chain is allowed when it lies within the range.
     */
    val canSubmit: Boolean get() {
        val amt = _state.value.amount.toDoubleOrNull() ?: return false
        return amt >= USDTStakingContractConfig.MIN_AMOUNT &&
               amt <= USDTStakingContractConfig.MAX_AMOUNT &&
               amt <= balance &&
               walletAddress != null
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    fun load(address: String?) {
        walletAddress = address
        if (address.isNullOrBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val balances = stakingService.fetchAllChainBalances(address)
            // An empty map falls back to ETHEREUM. On a tie, maxByOrNull keeps the first maximum
            // in the map's iteration order.
            val bestChain = balances.maxByOrNull { it.value }?.key
                ?: USDTStakingContractConfig.Chain.ETHEREUM
            _state.update {
                it.copy(
                    chainBalances  = balances,
                    selectedChain  = bestChain,
                    isLoading = false
                )
            }
            // Runs after selectedChain is written, so the allowance is checked on the chain that
            // was just chosen.
            refreshApproval()
        }
    }

    // ── Chain selection ───────────────────────────────────────────────────────

    fun selectChain(chain: USDTStakingContractConfig.Chain) {
        // Approval is cleared at once so the previous chain's allowance is not shown while the new
        // check runs.
        _state.update {
            it.copy(
                selectedChain          = chain,
                hasApproved            = false
            )
        }
        viewModelScope.launch { refreshApproval() }
    }

    // ── Amount ────────────────────────────────────────────────────────────────

    fun updateAmount(value: String) {
        _state.update {
            it.copy(
                amount                 = value
            )
        }
        // Every edit triggers a network allowance check for the new amount.
        viewModelScope.launch { refreshApproval() }
    }

    fun applyPercent(pct: Double) {
        // With a balance of 123.456 and pct 0.5 this gives 61.728, which becomes "61.72". A
        // balance far above MAX_AMOUNT is capped at MAX_AMOUNT first.
        val newAmt = minOf(balance * pct, USDTStakingContractConfig.MAX_AMOUNT)
        // Rounded down and locale-independent, so it never exceeds the balance and parses back with toDoubleOrNull
        updateAmount(NumberFormat.roundedDown(newAmt, 2))
    }

    /**
     * Only flips the flag; submit and canSubmit do not read it.
     */
    fun toggleTxConfirm() {
        _state.update { it.copy(txConfirmed = !it.txConfirmed) }
    }

    // ── Submit ────────────────────────────────────────────────────────────────

    fun submit(privateKeyHex: String?) {
        // Without an address, submit returns without any state change or message.
        val addr  = walletAddress ?: return
        val amt   = _state.value.amount.toDoubleOrNull()
        if (amt == null) {
            _state.update { it.copy(errorMessage = "Please enter a valid amount") }
            return
        }
        // Both range failures share one message, which names fixed limits instead of reading the
        // config values.
        if (amt < USDTStakingContractConfig.MIN_AMOUNT) {
            _state.update { it.copy(errorMessage = "Amount must be between 10 and 1000 USDT") }
            return
        }
        if (amt > USDTStakingContractConfig.MAX_AMOUNT) {
            _state.update { it.copy(errorMessage = "Amount must be between 10 and 1000 USDT") }
            return
        }
        if (amt > balance) {
            _state.update { it.copy(errorMessage = "Insufficient USDT balance") }
            return
        }

        // Captured before the coroutine, so a later selectChain does not change the target of this
        // run.
        val chain = _state.value.selectedChain
        // Marked loading before the launch, which may start later, so a caller waiting for the
        // submit to finish sees it running once this returns; the last stake's success is cleared,
        // so an approval is not reported as one.
        _state.update { it.copy(isLoading = true, didSucceed = false, errorMessage = null, toastMessage = null) }
        viewModelScope.launch {
            try {
                // The first submit only approves and leaves amount unchanged, so the next submit
                // takes the stake branch with the same amount.
                if (!_state.value.hasApproved) {
                    // Step 1: Approve
                    _state.update { it.copy(statusMessage = "Approving USDT...") }
                    stakingService.approveUSDT(chain, addr, privateKeyHex)
                    _state.update {
                        it.copy(
                            isLoading      = false,
                            hasApproved    = true,
                            statusMessage  = "Approval successful!",
                            toastMessage   = "You can now proceed to stake",
                            toastIsError   = false
                        )
                    }
                } else {
                    // Step 2: Check allowance, then Stake
                    val allowance = stakingService.hasSufficientAllowance(chain, addr, amt)
                    // Resetting hasApproved sends the next submit back through the approval step.
                    if (!allowance) {
                        _state.update {
                            it.copy(isLoading = false, hasApproved = false, errorMessage = "Please approve USDT first")
                        }
                        return@launch
                    }
                    _state.update { it.copy(statusMessage = "Staking USDT...") }
                    stakingService.stakeUSDT(chain, addr, amt, privateKeyHex)

                    // Refresh balances after stake
                    val newBalances = stakingService.fetchAllChainBalances(addr)
                    // Clearing amount and hasApproved means a further stake starts again from
                    // approval.
                    _state.update {
                        it.copy(
                            isLoading              = false,
                            chainBalances          = newBalances,
                            amount                 = "",
                            hasApproved            = false,
                            didSucceed             = true,
                            statusMessage          = "Stake successful!",
                            toastMessage           = "Successfully staked ${"%.2f".format(amt)} USDT",
                            toastIsError           = false
                        )
                    }
                }
            } catch (e: Exception) {
                val message = e.message ?: ""
                // Checks run in order. "User denied signature" maps to "Transaction was rejected",
                // a null message becomes "" and then "Transaction failed", and any other text is
                // shown as it is.
                val friendly = when {
                    message.contains("rejected", ignoreCase = true) -> "Transaction was rejected"
                    message.contains("denied",   ignoreCase = true) -> "Transaction was rejected"
                    message.isBlank() -> "Transaction failed"
                    else -> message
                }
                // The same text goes into both messages, and this is the only path that marks the
                // toast as an error.
                _state.update {
                    it.copy(
                        isLoading             = false,
                        errorMessage          = friendly,
                        toastMessage          = friendly,
                        toastIsError          = true
                    )
                }
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private suspend fun refreshApproval() {
        // Without an address, hasApproved is left as it was rather than reset.
        val addr = walletAddress ?: return
        val amt  = _state.value.amount.toDoubleOrNull()
        // An amount of "", "abc" or "0" clears approval without calling the service.
        if (amt == null || amt <= 0.0) {
            _state.update {
                it.copy(hasApproved = false)
            }
            return
        }
        // A failed allowance query counts as not approved, so the user is sent back to the
        // approval step.
        val approved = runCatching {
            stakingService.hasSufficientAllowance(_state.value.selectedChain, addr, amt)
        }.getOrDefault(false)
        _state.update {
            it.copy(hasApproved = approved)
        }
    }
}
