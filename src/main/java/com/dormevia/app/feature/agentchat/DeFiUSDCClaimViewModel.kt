/*
 * Loads Fluid staking earnings for a wallet address and publishes them through one state flow that
 * the UI observes. load picks a chain with earnings, while selectChain refetches for a single
 * chain. positionAmount, earningsAmount and canClaim read the current state when called and scale
 * amounts by the selected chain's decimals. claim needs earnings to be loaded and turns those
 * amounts into status and toast texts without calling the staking service.
 */
package com.dormevia.app.feature.agentchat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.wallet.FluidStakingService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DeFiUSDCClaimViewModel @Inject constructor(
    private val fluidStaking: FluidStakingService
) : ViewModel() {

    /**
     * Only this class writes the state; the UI reads it through the read-only state flow.
     */
    private val _state = MutableStateFlow(DeFiUSDCClaimUiState())
    val state: StateFlow<DeFiUSDCClaimUiState> = _state.asStateFlow()

    /**
     * In token units. canClaim compares earningsAmount to it, so 0.005 fails and 0.01 passes.
     */
    val minClaimAmount: Double = 0.01

    fun load(address: String?) {
        // A null or blank address returns before any launch, so the state stays as it was.
        val addr = address?.takeIf { it.isNotBlank() } ?: return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }

            // Prefer ARB earnings, fall back to ETH, then to the selected chain.
            val arb = fluidStaking.fetchFluidEarnings(DeFiContractConfig.FluidChain.ARB, addr)
            // Both fetches run one after the other before either result is checked, so ETH is
            // requested even when ARB returns data.
            val eth = fluidStaking.fetchFluidEarnings(DeFiContractConfig.FluidChain.ETH, addr)
            if (arb != null) {
                _state.update { it.copy(selectedChain = DeFiContractConfig.FluidChain.ARB, earnings = arb) }
            } else {
                if (eth != null) {
                    _state.update { it.copy(selectedChain = DeFiContractConfig.FluidChain.ETH, earnings = eth) }
                } else {
                    // Reads the chain at this moment, which may be one set earlier by selectChain.
                    val selected = _state.value.selectedChain
                    val e = fluidStaking.fetchFluidEarnings(selected, addr)
                    _state.update { it.copy(earnings = e) }
                }
            }
            _state.update { it.copy(isLoading = false) }
        }
    }

    fun selectChain(chain: DeFiContractConfig.FluidChain, address: String?) {
        // The chain changes even when the address is blank; in that case nothing is fetched and
        // the earlier earnings stay.
        _state.update { it.copy(selectedChain = chain) }
        val addr = address?.takeIf { it.isNotBlank() } ?: return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val e = fluidStaking.fetchFluidEarnings(chain, addr)
            _state.update { it.copy(earnings = e, isLoading = false) }
        }
    }

    fun claim(onSuccess: ((String) -> Unit)? = null) {
        val current = _state.value
        if (current.earnings == null) return

        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true) }
            // Fluid rewards auto-compound into the position.
            val totalUSDC = String.format("%.2f", positionAmount)
            val earningsUSDC = String.format("%.5f", earningsAmount)
            val message = "Rewards on Fluid are automatically compounded into your position. Your current position value (" +
                "$totalUSDC USDC) already includes all earned rewards (" +
                "$earningsUSDC USDC)."

            val toast = "Your rewards ($earningsUSDC USDC) are automatically compounded into your position"
            _state.update {
                it.copy(
                    isSubmitting = false,
                    statusMessage = message,
                    toastMessage = toast,
                    toastIsError = false
                )
            }
            // Runs after the state holds both messages and receives the toast text.
            onSuccess?.invoke(toast)
        }
    }

    // Converts a raw on-chain amount string to token units; unparsable or missing values count as zero.
    private fun scale(raw: String?, decimals: Int): Double {
        val value = raw?.toDoubleOrNull() ?: 0.0
        // For example, raw "1234567" with 6 decimals gives 1.234567.
        return value / Math.pow(10.0, decimals.toDouble())
    }

    /**
     * Each read rescales totalAssets by the decimals of the currently selected chain.
     */
    val positionAmount: Double
        get() = scale(_state.value.earnings?.totalAssets, _state.value.selectedChain.decimals)

    val earningsAmount: Double
        get() = scale(_state.value.earnings?.earnings, _state.value.selectedChain.decimals)

    val canClaim: Boolean
        get() = _state.value.earnings != null && earningsAmount >= minClaimAmount
}
