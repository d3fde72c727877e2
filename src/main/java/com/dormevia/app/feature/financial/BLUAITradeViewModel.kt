/*
 * Drives a two-field form for buying or selling BLUAI against USDT. One state flow holds both
 * amounts, the balances and the status flags, and the swap service supplies balances, quotes and
 * the swap itself. Each edit to a field records it in activeField and restarts a 400 ms debounced
 * quote that fills the opposite field, either from a live quote or from a price-based estimate
 * depending on direction. init must run first so that priceUsd and the wallet are set. submit
 * reads the amounts from the current state, clears them on success and reloads balances.
 */
package com.dormevia.app.feature.financial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.FinancialSwapService
import com.dormevia.app.core.wallet.TradeType
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BLUAITradeViewModel @Inject constructor(
    private val swapService: FinancialSwapService,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BLUAITradeUiState())
    val uiState: StateFlow<BLUAITradeUiState> = _uiState.asStateFlow()

    private var walletAddress: String? = null
    private var priceUsd: Double = 0.0

    /**
     * Holds the input the user last typed in, "bluai" or "usdt", and refreshQuote fills the other
     * one; null means no quote should run.
     */
    private var activeField: String? = null
    /**
     * Holds the pending debounced quote so that each new edit or trade-type change can cancel it.
     */
    private var quoteJob: Job? = null

    companion object {
        private const val AMOUNT_DECIMALS = 6
    }

    /**
     * Price and address are stored even when the address is blank, but balances are then never
     * fetched and keep their state defaults; otherwise both fetches run one after the other inside
     * a single update.
     */
    fun init(priceUsd: Double, walletAddress: String?) {
        this.priceUsd = priceUsd
        this.walletAddress = walletAddress
        if (walletAddress.isNullOrBlank()) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    bluaiBalance = swapService.fetchBLUAIBalance(walletAddress),
                    usdtBalance = swapService.fetchUSDTBalance(walletAddress),
                )
            }
        }
    }

    /**
     * Cancelling the pending quote and clearing both amounts keeps a quote computed for the old
     * direction from landing in the new one.
     */
    fun setTradeType(type: TradeType) {
        quoteJob?.cancel()
        activeField = null
        _uiState.update { it.copy(tradeType = type, bluaiAmount = "", usdtAmount = "", errorMessage = null) }
    }

    /**
     * Input that is not a plain decimal leaves the state untouched and schedules nothing; an empty
     * string is accepted, and refreshQuote then clears the opposite field.
     */
    fun updateBluai(value: String) {
        if (!value.isValidDecimal()) return
        _uiState.update { it.copy(bluaiAmount = value, errorMessage = null) }
        activeField = "bluai"
        scheduleQuote()
    }

    fun updateUsdt(value: String) {
        if (!value.isValidDecimal()) return
        _uiState.update { it.copy(usdtAmount = value, errorMessage = null) }
        activeField = "usdt"
        scheduleQuote()
    }

    /**
     * pct is a fraction of the balance being spent, USDT on BUY and BLUAI on SELL: 0.5 of a 12.5
     * USDT balance gives 6.25, formatted as "6.25" and passed to updateUsdt like typed input. Zero
     * clears both fields and runs no quote.
     */
    fun applyPercentage(pct: Double) {
        val state = _uiState.value
        if (pct == 0.0) {
            activeField = null
            _uiState.update { it.copy(bluaiAmount = "", usdtAmount = "", errorMessage = null) }
            return
        }
        if (state.tradeType == TradeType.BUY) {
            val amount = state.usdtBalance * pct
            updateUsdt(amount.format(AMOUNT_DECIMALS))
        } else {
            val amount = state.bluaiBalance * pct
            updateBluai(amount.format(AMOUNT_DECIMALS))
        }
    }

    fun submit(walletAddress: String?, privateKeyHex: String?) {
        if (walletAddress.isNullOrBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
            try {
                val state = _uiState.value
                val hash = if (state.tradeType == TradeType.BUY) {
                    swapService.swapBLUAI(walletAddress, TradeType.BUY, state.usdtAmount.toDouble(), privateKeyHex)
                } else {
                    swapService.swapBLUAI(walletAddress, TradeType.SELL, state.bluaiAmount.toDouble(), privateKeyHex)
                }
                val label = if (state.tradeType == TradeType.BUY) "Purchased" else "Sold"
                _uiState.update {
                    it.copy(
                        bluaiAmount = "", usdtAmount = "", isSubmitting = false,
                        successResult = BLUAITradeSuccessResult(hash, label),
                    )
                }
                reloadBalances(walletAddress)
            } catch (e: Exception) {
                // A message containing "rejected" or "denied", in any case, is shown as a
                // cancellation, and a blank message falls back to "Swap failed".
                val msg = e.message.orEmpty()
                _uiState.update {
                    it.copy(
                        isSubmitting = false,
                        errorMessage = if (msg.contains("rejected", true) || msg.contains("denied", true)) "Transaction cancelled"
                                else msg.ifBlank { "Swap failed" },
                    )
                }
            }
        }
    }

    /**
     * Cancelling before each launch means only the last edit in a 400 ms window reaches
     * refreshQuote.
     */
    private fun scheduleQuote() {
        quoteJob?.cancel()
        quoteJob = viewModelScope.launch {
            delay(400)
            refreshQuote()
        }
    }

    private suspend fun refreshQuote() {
        // State is read once, so the result overwrites the opposite field using amounts from this
        // moment.
        val state = _uiState.value
        val field = activeField ?: return
        _uiState.update { it.copy(isQuoting = true) }
        try {
            // When the spent currency was typed, the service quotes it; when the received one was
            // typed, the other field is a price-based estimate with no quote call.
            when (field to state.tradeType) {
                "usdt" to TradeType.BUY -> {
                    val usdt = state.usdtAmount.toDoubleOrNull() ?: run { _uiState.update { it.copy(bluaiAmount = "") }; return }
                    val q = swapService.quoteBLUAI(TradeType.BUY, usdt)
                    _uiState.update { it.copy(bluaiAmount = q.amountOut.format(AMOUNT_DECIMALS)) }
                }
                "bluai" to TradeType.BUY -> {
                    val bluai = state.bluaiAmount.toDoubleOrNull() ?: run { _uiState.update { it.copy(usdtAmount = "") }; return }
                    _uiState.update { it.copy(usdtAmount = swapService.estimateUSDTAmount(bluai, priceUsd).format(AMOUNT_DECIMALS)) }
                }
                "bluai" to TradeType.SELL -> {
                    val bluai = state.bluaiAmount.toDoubleOrNull() ?: run { _uiState.update { it.copy(usdtAmount = "") }; return }
                    val q = swapService.quoteBLUAI(TradeType.SELL, bluai)
                    _uiState.update { it.copy(usdtAmount = q.amountOut.format(AMOUNT_DECIMALS)) }
                }
                "usdt" to TradeType.SELL -> {
                    val usdt = state.usdtAmount.toDoubleOrNull() ?: run { _uiState.update { it.copy(bluaiAmount = "") }; return }
                    _uiState.update { it.copy(bluaiAmount = swapService.estimateBLUAIAmount(usdt, priceUsd).format(AMOUNT_DECIMALS)) }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Quote failed: fall back to the price-based estimate
            when (field to state.tradeType) {
                "usdt" to TradeType.BUY -> {
                    val usdt = state.usdtAmount.toDoubleOrNull() ?: return
                    _uiState.update { it.copy(bluaiAmount = swapService.estimateBLUAIAmount(usdt, priceUsd).format(AMOUNT_DECIMALS)) }
                }
                "bluai" to TradeType.SELL -> {
                    val bluai = state.bluaiAmount.toDoubleOrNull() ?: return
                    _uiState.update { it.copy(usdtAmount = swapService.estimateUSDTAmount(bluai, priceUsd).format(AMOUNT_DECIMALS)) }
                }
            }
        } finally {
            // This also runs on the early returns inside the branches, so isQuoting never stays
            // set.
            _uiState.update { it.copy(isQuoting = false) }
        }
    }

    private suspend fun reloadBalances(addr: String) {
        _uiState.update {
            it.copy(
                bluaiBalance = swapService.fetchBLUAIBalance(addr),
                usdtBalance = swapService.fetchUSDTBalance(addr),
            )
        }
    }

    /**
     * Accepts empty, digits only, or digits with a single dot anywhere, including ".", "5." and
     * ".5"; signs, exponents and commas are rejected.
     */
    private fun String.isValidDecimal(): Boolean =
        isEmpty() || matches(Regex("""^(?:\d+|\d*\.\d*)$"""))

    /**
     * Formats to a fixed number of decimals in US locale so the separator is a dot, then trims
     * trailing zeros and a bare dot: 2.5 becomes "2.500000" and then "2.5", and 3.0 becomes "3".
     */
    private fun Double.format(decimals: Int): String =
        "%.${decimals}f".format(Locale.US, this).trimEnd('0').trimEnd('.')

    fun resetSuccess() {
        _uiState.update { it.copy(successResult = null, errorMessage = null) }
    }
}

/**
 * Parsable text goes through NumberFormat.separator with the given decimals; blank text shows "0",
 * and other unparsable text is returned unchanged.
 */
internal fun formatAmount(raw: String, decimals: Int): String {
    val v = raw.toDoubleOrNull()
    return if (v != null) {
        NumberFormat.separator(v, decimals)
    } else {
        if (raw.isBlank()) "0" else raw
    }
}
