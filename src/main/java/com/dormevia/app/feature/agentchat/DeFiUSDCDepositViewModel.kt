/*
 * Drives a USDC deposit screen: load fetches the wallet's USDC balance on each supported chain and
 * selects one, and submit sends the deposit through the deposit service and then fetches the
 * balances again. Every change goes through the single MutableStateFlow, which the UI observes
 * read-only through state. The amount is kept as the user's raw text. applyPercent fills it from
 * the selected chain's balance, and submit parses it and checks it against that balance before
 * launching.
 */
package com.dormevia.app.feature.agentchat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.DeFiDepositService
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DeFiUSDCDepositViewModel @Inject constructor(
    private val depositService: DeFiDepositService,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    private val _state = MutableStateFlow(DeFiUSDCDepositUiState())
    val state: StateFlow<DeFiUSDCDepositUiState> = _state.asStateFlow()

    /**
     * Balance of the selected chain. It is 0.0 when that chain has no entry, for example before
     * load finishes or after its fetch failed, so submit then rejects any amount.
     */
    val balance: Double get() = _state.value.balances[_state.value.selectedChain] ?: 0.0

    fun load(address: String?) {
        // With a null or blank address nothing is fetched and isLoading is never set.
        if (address.isNullOrBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val balances = mutableMapOf<DeFiContractConfig.USDCChain, Double>()
            for (chain in DeFiContractConfig.USDCChain.all) {
                try {
                    val bal = depositService.fetchUSDCWalletBalance(chain, address)
                    balances[chain] = bal
                } catch (e: Exception) {
                    // Cancellation is rethrown so that clearing viewModelScope stops the loop
                    // rather than showing it as a load error.
                    if (e is CancellationException) throw e
                    // A chain that fails is left out and reported rather than shown as an empty balance.
                    _state.update { it.copy(toastMessage = e.message ?: "Could not load USDC balance", toastIsError = true) }
                }
            }
            // Pick the chain holding the largest balance, falling back to ARB
            val bestChain = balances.maxByOrNull { it.value }?.key ?: DeFiContractConfig.USDCChain.ARB
            // If every chain failed, balances is empty and ARB is selected with balance 0.0.
            _state.update { it.copy(selectedChain = bestChain, balances = balances, isLoading = false) }
        }
    }

    fun selectChain(chain: DeFiContractConfig.USDCChain) {
        _state.update { it.copy(selectedChain = chain) }
    }

    fun updateAmount(value: String) {
        _state.update { it.copy(amount = value) }
    }

    fun applyPercent(pct: Double) {
        val value = balance * pct
        // Rounds down to two decimals, e.g. balance 12.5 at pct 0.5 gives "6.25".
        updateAmount(NumberFormat.roundedDown(value, 2))
    }

    fun submit(address: String?, privateKeyHex: String?) {
        if (address.isNullOrBlank()) return
        // Unparseable text such as an empty field makes submit return without any message.
        val amt = _state.value.amount.toDoubleOrNull() ?: return
        // Rejects zero, negative amounts, or more than the selected balance; with balance 10.0,
        // "10.01" is refused.
        if (amt <= 0 || amt > balance) return

        viewModelScope.launch {
            val chainName = _state.value.selectedChain.name
            analytics.track("usdc_deposit_attempt", mapOf("amount" to amt.toString(), "chain" to chainName))
            // Clears any earlier toast so a stale message does not show during the deposit.
            _state.update { it.copy(isSubmitting = true, toastMessage = null) }
            try {
                depositService.depositUSDC(address, _state.value.selectedChain, amt, privateKeyHex.orEmpty())
                // Refresh balances
                val balances = mutableMapOf<DeFiContractConfig.USDCChain, Double>()
                try {
                    for (chain in DeFiContractConfig.USDCChain.all) {
                        val bal = depositService.fetchUSDCWalletBalance(chain, address)
                        balances[chain] = bal
                    }
                } catch (e: Exception) {
                    // Chains that could not be refreshed keep their previous balance.
                    balances.putAll(_state.value.balances - balances.keys)
                }
                // The entered amount is cleared only on success. The toast shows the amount to two
                // decimals.
                _state.update { it.copy(balances = balances, amount = "", isSubmitting = false, didSucceed = true, toastMessage = "Successfully deposited ${String.format("%.2f", amt)} USDC", toastIsError = false) }
                analytics.track("usdc_deposit_success", mapOf("amount" to amt.toString(), "chain" to chainName))
            } catch (e: Exception) {
                analytics.track("usdc_deposit_failed", mapOf("amount" to amt.toString(), "chain" to chainName, "error" to (e.message ?: "unknown")))
                // On failure, the amount and balances stay as they were, so the user can retry.
                _state.update { it.copy(isSubmitting = false, toastMessage = e.message ?: "Deposit failed", toastIsError = true) }
            }
        }
    }
}
