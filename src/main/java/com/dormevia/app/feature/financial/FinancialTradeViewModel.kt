/*
 * Holds the buy/sell form state for a swap and turns typed amounts into quotes and submitted
 * swaps. Each edit of the pay amount restarts a 400 ms debounced job that asks the swap service
 * for a quote and writes the formatted receive amount. Switching trade type cancels that job and
 * clears the form. Submit sends the current amount in the third argument slot for BUY or the
 * fourth for SELL, and stores the returned hash. init should run first, since priceUsd stays 0.0
 * until it does.
 */
package com.dormevia.app.feature.financial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.FinancialSwapService
import com.dormevia.app.core.wallet.TradeType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 金融页买卖 BLUP：报价 + 执行。 */
@HiltViewModel
class FinancialTradeViewModel @Inject constructor(
    private val swapService: FinancialSwapService
) : ViewModel() {

    private val _uiState = MutableStateFlow(FinancialTradeUiState())
    val uiState: StateFlow<FinancialTradeUiState> = _uiState.asStateFlow()

    private var priceUsd: Double = 0.0
    private var quoteJob: Job? = null

    fun init(priceUsd: String) {
        // Commas are stripped so "1,234.5" parses as 1234.5; any unparsable text gives 0.0.
        this.priceUsd = priceUsd.replace(",", "").toDoubleOrNull() ?: 0.0
    }

    fun setTradeType(type: TradeType) {
        // Cancelling first stops a quote for the old type from filling the just-cleared fields.
        quoteJob?.cancel()
        _uiState.update { it.copy(tradeType = type, payAmount = "", receiveAmount = "", errorMessage = null) }
    }

    fun updatePayAmount(value: String) {
        _uiState.update { it.copy(payAmount = value, errorMessage = null) }
        scheduleQuote()
    }

    fun submit(walletAddress: String?, privateKeyHex: String?) {
        if (walletAddress.isNullOrBlank()) return
        // Blank, non-numeric, zero or negative amounts return silently with no state change.
        val amount = _uiState.value.payAmount.toDoubleOrNull()?.takeUnless { it <= 0.0 } ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            try {
                val hash = when (_uiState.value.tradeType) {
                    TradeType.BUY  -> swapService.swapBLUP(walletAddress, TradeType.BUY, amount, 0.0, priceUsd, privateKeyHex)
                    TradeType.SELL -> swapService.swapBLUP(walletAddress, TradeType.SELL, 0.0, amount, priceUsd, privateKeyHex)
                }
                _uiState.update { it.copy(isSubmitting = false, payAmount = "", receiveAmount = "", successHash = hash) }
            } catch (e: Exception) {
                // Clearing isSubmitting here lets the user retry; the shown message may be null.
                _uiState.update { it.copy(isSubmitting = false, errorMessage = e.message) }
            }
        }
    }

    /**
     * Clearing the hash lets the UI react to a success only once.
     */
    fun resetSuccess() = _uiState.update { it.copy(successHash = null) }

    private fun scheduleQuote() {
        // Each keystroke cancels the previous job, so typing "1" then "12" within 400 ms quotes
        // only 12.
        quoteJob?.cancel()
        quoteJob = viewModelScope.launch {
            delay(400L)
            refreshQuote()
        }
    }

    private suspend fun refreshQuote() {
        // The state is read once, so the amount and trade type come from the same snapshot.
        val state = _uiState.value
        val amount = state.payAmount.toDoubleOrNull()?.takeUnless { it <= 0.0 }
            ?: run { _uiState.update { it.copy(receiveAmount = "") }; return }
        _uiState.update { it.copy(isQuoting = true) }
        try {
            val quote = when (state.tradeType) {
                TradeType.BUY  -> swapService.quoteBLUP(TradeType.BUY, amount, 0.0, priceUsd)
                TradeType.SELL -> swapService.quoteBLUP(TradeType.SELL, 0.0, amount, priceUsd)
            }
            _uiState.update { it.copy(receiveAmount = NumberFormat.separator(quote.amountOut, 6)) }
        } catch (_: Exception) {
            // A failed quote blanks the receive amount instead of setting errorMessage.
            _uiState.update { it.copy(receiveAmount = "") }
        } finally {
            // finally clears isQuoting on success, failure or cancellation of the job.
            _uiState.update { it.copy(isQuoting = false) }
        }
    }
}
