/*
 * Backs an ETH staking screen with one EthStakingUiState held in a state flow. load fills in the
 * wallet balance, and the provider and amount setters edit the form. submit checks the typed
 * amount against the provider minimum and the cached balance. A coroutine then stakes, syncs the
 * stake on a best-effort basis, refetches the balance and records either success or error messages
 * for the UI.
 */
package com.dormevia.app.feature.agentchat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.EthStakingService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class EthStakingViewModel @Inject constructor(
    private val ethStaking: EthStakingService
) : ViewModel() {

    private val _state = MutableStateFlow(EthStakingUiState())
    val state: StateFlow<EthStakingUiState> = _state.asStateFlow()

    /**
     * Returns the balance last stored by load or submit, not a fresh fetch.
     */
    fun getBalance(): Double = _state.value.ethBalance

    fun load(address: String?) {
        // A null or blank address leaves state untouched and fetches nothing.
        if (address.isNullOrBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val bal = ethStaking.fetchETHBalance(address)
            _state.update { it.copy(ethBalance = bal, isLoading = false) }
        }
    }

    fun selectProvider(provider: EthStakingService.Provider) {
        _state.update { it.copy(selectedProvider = provider) }
    }

    fun updateAmount(value: String) {
        _state.update { it.copy(amount = value) }
    }

    /**
     * pct is a fraction: with a 2.5 balance, 0.5 gives 1.25, which is passed to
     * NumberFormat.roundedDown with 4 and stored as the amount text.
     */
    fun applyPercent(pct: Double) {
        val amount = getBalance() * pct
        updateAmount(NumberFormat.roundedDown(amount, 4))
    }

    fun submit(address: String?, token: String?, privateKeyHex: String?) {
        if (address.isNullOrBlank()) return
        // Validation runs synchronously before any coroutine starts; each failed check sets only
        // errorMessage and returns, so isSubmitting is not touched.
        val amountVal = _state.value.amount.toDoubleOrNull() ?: run {
            _state.update { it.copy(errorMessage = "Please enter a valid amount") }
            return
        }
        val provider = _state.value.selectedProvider
        if (amountVal < provider.minStakeAmount) {
            _state.update { it.copy(errorMessage = "Minimum stake is ${provider.minStakeAmount} ETH") }
            return
        }
        // Compared against the cached balance, which stays at its initial value until load has
        // completed.
        if (amountVal > getBalance()) {
            _state.update { it.copy(errorMessage = "Insufficient ETH balance") }
            return
        }

        viewModelScope.launch {
            // Clears earlier error and toast text so it does not carry into this attempt.
            _state.update { it.copy(isSubmitting = true, errorMessage = null, toastMessage = null) }
            try {
                _state.update { it.copy(statusMessage = "Staking ETH...") }
                val txHash = ethStaking.stakeETH(provider, address, amountVal, privateKeyHex.orEmpty())

                // Best-effort sync; a failure here must not fail the stake
                if (!token.isNullOrBlank()) {
                    runCatching {
                        // The amount is sent as US-locale text with six decimals, so 1.5 becomes
                        // "1.500000".
                        ethStaking.syncStake(provider, String.format(Locale.US, "%.6f", amountVal), txHash, address, token)
                    }
                }

                // The balance is refetched after staking so the state shows the spent ETH.
                val bal = ethStaking.fetchETHBalance(address)
                _state.update {
                    it.copy(
                        ethBalance = bal,
                        amount = "",
                        isSubmitting = false,
                        didSucceed = true,
                        statusMessage = "Stake successful!",
                        toastMessage = "Successfully staked ${String.format("%.4f", amountVal)} ETH via ${provider.label}",
                        toastIsError = false
                    )
                }
            } catch (e: Exception) {
                // Exceptions from stakeETH or the balance refetch land here; sync failures do not,
                // because runCatching absorbs them.
                val errorMsg = e.message ?: "Transaction failed"
                _state.update {
                    it.copy(
                        isSubmitting = false,
                        errorMessage = errorMsg,
                        toastMessage = errorMsg,
                        toastIsError = true
                    )
                }
            }
        }
    }
}
