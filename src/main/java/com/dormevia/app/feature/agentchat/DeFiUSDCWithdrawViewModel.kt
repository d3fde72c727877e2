/*
 * Drives the USDC withdraw screen through one state flow that the UI observes and each method
 * replaces via copy. load fetches positions for an address and picks a default selection, percent
 * and text input fill the amount, and submit validates it against the selected position before
 * calling the staking service. After a successful withdrawal, positions are fetched again and a
 * success or error toast is set. Calls with a blank address do nothing.
 */
package com.dormevia.app.feature.agentchat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.FluidStakingService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DeFiUSDCWithdrawViewModel @Inject constructor(
    private val fluidStaking: FluidStakingService,
) : ViewModel() {

    private val _state = MutableStateFlow(DeFiUSDCWithdrawUiState())
    val state: StateFlow<DeFiUSDCWithdrawUiState> = _state.asStateFlow()

    fun load(address: String?) {
        // A null or blank address returns before isLoading is set, so no spinner shows.
        if (address.isNullOrBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val positions = fluidStaking.fetchUSDCPositions(address)
            // A selection made before the fetch finished is kept; otherwise the first
            // non-placeholder id is chosen, or null if none exists.
            _state.update {
                it.copy(
                    positions = positions,
                    selectedPositionId = it.selectedPositionId ?: positions.firstOrNull { p -> !p.isPlaceholder }?.id,
                    isLoading = false,
                )
            }
        }
    }

    fun selectPosition(id: String) {
        _state.update { it.copy(selectedPositionId = id) }
    }

    fun updateAmount(value: String) {
        _state.update { it.copy(amount = value) }
    }

    /**
     * Zero when no usable position exists, so percent buttons then yield a zero amount.
     */
    val activeBalance: Double
        get() = selectedPosition()?.totalAmount ?: 0.0

    fun applyPercent(pct: Double) {
        val bal = activeBalance
        // Example: balance 10.567 with pct 0.5 gives 5.2835 before roundedDown is applied with 2.
        val amt = bal * pct
        updateAmount(NumberFormat.roundedDown(amt, 2))
    }

    fun selectedPosition(): InvestmentApi.WithdrawPosition? {
        val id = _state.value.selectedPositionId
        // Falls back to the first non-placeholder position when the stored id is missing or points
        // at a placeholder, so the result can differ from selectedPositionId.
        return _state.value.positions.firstOrNull { it.id == id && !it.isPlaceholder }
            ?: _state.value.positions.firstOrNull { !it.isPlaceholder }
    }

    fun submit(address: String?, privateKeyHex: String?) {
        if (address.isNullOrBlank()) return
        val pos = selectedPosition() ?: return
        // Empty or non-numeric amount text ends submit silently.
        val amountValue = _state.value.amount.toDoubleOrNull() ?: return
        // Rejects zero, negative and over-balance amounts without any toast.
        if (amountValue <= 0 || amountValue > pos.totalAmount) return
        viewModelScope.launch {
            // Clears an earlier toast before the call starts.
            _state.update { it.copy(isSubmitting = true, toastMessage = null) }
            try {
                fluidStaking.withdrawUSDC(
                    from = address,
                    position = pos,
                    amount = amountValue,
                    privateKeyHex = privateKeyHex.orEmpty(),
                )
                // A failed refetch keeps the old positions and does not turn the success into an
                // error.
                val positions = runCatching { fluidStaking.fetchUSDCPositions(address) }.getOrNull()
                _state.update {
                    it.copy(
                        positions = positions ?: it.positions,
                        amount = "",
                        isSubmitting = false,
                        didSucceed = true,
                        toastMessage = "Successfully withdrew ${"%.2f".format(amountValue)} USDC",
                        toastIsError = false,
                    )
                }
            } catch (e: Exception) {
                // Exceptions from withdrawUSDC leave amount and didSucceed unchanged and show the
                // exception message.
                _state.update {
                    it.copy(
                        isSubmitting = false,
                        toastMessage = e.message ?: "Withdraw failed",
                        toastIsError = true,
                    )
                }
            }
        }
    }
}
