/*
 * Holds the state of a USDT reward claim screen: the claimable investments, which one is selected,
 * loading and submitting flags, a status line and a toast. The list comes from either bootstrap,
 * which takes records already loaded, or load, which fetches a summary for a wallet address and
 * remembers that address. claim submits the selected record, reports the amount, then fetches the
 * summary again with the remembered address. Every change goes through _state.update and is
 * exposed read-only as state.
 */
package com.dormevia.app.feature.agentchat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.InvestmentApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class USDTClaimViewModel @Inject constructor(
    private val investmentApi: InvestmentApi,
) : ViewModel() {

    /**
     * Set only by load, after the blank check. While it is null, retryLoad does nothing and claim
     * skips its refresh.
     */
    private var walletAddress: String? = null

    private val _state = MutableStateFlow(USDTClaimUiState())
    val state: StateFlow<USDTClaimUiState> = _state.asStateFlow()

    /**
     * 接受外部传入已加载的 investments，筛选出 claimable 的部分，
     * 并初始化本地 selectedInvestmentId。
     */
    fun bootstrap(investments: List<InvestmentApi.InvestmentRecordWithChain>) {
        val claimable = investments.filter { it.canClaim }
        // When nothing is claimable, the current state is left as it is rather than cleared.
        if (claimable.isEmpty()) return
        _state.update { state ->
            state.copy(
                investments = claimable,
                selectedInvestmentId = state.selectedInvestmentId
                    ?: claimable.firstOrNull()?.investmentId,
            )
        }
    }

    fun load(address: String?) {
        if (address.isNullOrBlank()) return
        walletAddress = address
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, toastMessage = null) }
            try {
                val summary = investmentApi.fetchAllChainInvestmentSummary(address)
                val claimable = summary.claimableInvestments
                // Keeps the current selection only if it is still in the new list. For example, a
                // selection of 7 with new ids [3, 5] falls back to 3, and an empty list gives
                // null.
                _state.update { state ->
                    state.copy(
                        investments = claimable,
                        selectedInvestmentId = state.selectedInvestmentId?.takeIf { id ->
                            claimable.any { it.investmentId == id }
                        } ?: claimable.firstOrNull()?.investmentId,
                        isLoading = false,
                    )
                }
            } catch (e: Exception) {
                // On failure, the investments and selection from before stay in place.
                _state.update {
                    it.copy(
                        isLoading = false,
                        toastMessage = "Unable to load claimable rewards. Tap Claim to retry.",
                        toastIsError = true,
                    )
                }
            }
        }
    }

    /**
     * The id is not checked against the list. selectedInvestment falls back to the first record
     * when the id does not match.
     */
    fun selectInvestment(id: Int) {
        _state.update { it.copy(selectedInvestmentId = id) }
    }

    fun retryLoad() {
        load(walletAddress)
    }

    /**
     * Reads the current state snapshot. Returns null only when the investments list is empty.
     */
    fun selectedInvestment(): InvestmentApi.InvestmentRecordWithChain? {
        val id = _state.value.selectedInvestmentId
        return _state.value.investments.firstOrNull { it.investmentId == id }
            ?: _state.value.investments.firstOrNull()
    }

    fun claim(token: String?, onSuccess: ((String) -> Unit)? = null) {
        if (token.isNullOrBlank()) {
            _state.update { it.copy(toastMessage = "Please sign in first", toastIsError = true) }
            return
        }
        // When no record is available, the call returns without setting a toast or status.
        val investment = selectedInvestment() ?: return
        viewModelScope.launch {
            _state.update {
                it.copy(
                    isSubmitting = true,
                    operationStatus = "Submitting claim…",
                    toastMessage = null,
                )
            }
            try {
                val amount = investmentApi.claimUSDT(
                    chain = investment.investChain,
                    investmentId = investment.investmentId,
                    token = token,
                )
                _state.update {
                    it.copy(
                        isSubmitting = false,
                        operationStatus = "Claim completed. Refreshing balance…",
                        toastMessage = "Successfully claimed $amount USDT",
                        toastIsError = false,
                    )
                }
                // Runs after the success state is set but before the refresh, so it fires whether
                // or not the refresh succeeds.
                onSuccess?.invoke("Successfully claimed $amount USDT")

                val address = walletAddress
                if (address == null) {
                    _state.update { it.copy(operationStatus = null) }
                    return@launch
                }
                // Refresh the claimable list after a successful claim
                runCatching {
                    investmentApi.fetchAllChainInvestmentSummary(address)
                }.onSuccess { summary ->
                    _state.update {
                        // Unlike load, this resets the selection to the first remaining record
                        // instead of keeping the previous one.
                        it.copy(
                            investments = summary.claimableInvestments,
                            selectedInvestmentId = summary.claimableInvestments.firstOrNull()?.investmentId,
                            operationStatus = null,
                        )
                    }
                }.onFailure {
                    // Only the status line changes, so the list still shows the record that was
                    // just claimed.
                    _state.update {
                        it.copy(operationStatus = "Claim completed. Balance will refresh shortly.")
                    }
                }
            } catch (e: Exception) {
                // Shows the exception's own message when it has one, otherwise a generic text.
                _state.update {
                    it.copy(
                        isSubmitting = false,
                        operationStatus = null,
                        toastMessage = e.message ?: "Claim failed. Please try again.",
                        toastIsError = true,
                    )
                }
            }
        }
    }
}
