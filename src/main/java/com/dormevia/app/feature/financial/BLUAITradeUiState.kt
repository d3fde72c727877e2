/*
 * Holds the BLUAI/USDT trade form's typed amounts and balances. All display values are derived
 * from these fields on each read: the receive amount and symbol, the funds check, whether submit
 * is enabled, and the button title.
 */
package com.dormevia.app.feature.financial

import com.dormevia.app.core.wallet.TradeType

data class BLUAITradeUiState(
    val tradeType: TradeType = TradeType.BUY,
    val bluaiAmount: String = "",
    val usdtAmount: String = "",
    val bluaiBalance: Double = 0.0,
    val usdtBalance: Double = 0.0,
    val isQuoting: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val successResult: BLUAITradeSuccessResult? = null
) {
    /**
     * Buying formats bluaiAmount with 2; selling formats usdtAmount with 6.
     */
    val receiveAmountDisplay: String
        get() = if (tradeType == TradeType.BUY) formatAmount(bluaiAmount, 2) else formatAmount(usdtAmount, 6)

    val receiveSymbol: String
        get() = if (tradeType == TradeType.BUY) "BLUAI" else "USDT"

    /**
     * Buying spends USDT and selling spends BLUAI. Unparsable amounts count as 0, and 0 never
     * flags. Example: BUY with usdtAmount "12.5" and usdtBalance 10 gives true.
     */
    val insufficientFunds: Boolean
        get() {
            val bluai = bluaiAmount.toDoubleOrNull() ?: 0.0
            val usdt = usdtAmount.toDoubleOrNull() ?: 0.0
            val needed = if (tradeType == TradeType.BUY) usdt else bluai
            val available = if (tradeType == TradeType.BUY) usdtBalance else bluaiBalance
            return needed > 0 && needed > available
        }

    val isSubmitDisabled: Boolean
        get() {
            val bluai = bluaiAmount.toDoubleOrNull() ?: 0.0
            val usdt = usdtAmount.toDoubleOrNull() ?: 0.0
            // Both amounts must parse above 0, so a blank or "0" field disables submit.
            return isSubmitting || isQuoting || bluai <= 0 || usdt <= 0 || insufficientFunds
        }

    /**
     * The checks run in this order, so a missing wallet outranks a blank amount, and a blank
     * amount outranks a shortfall.
     */
    fun submitButtonTitle(walletAddress: String?): String = when {
        walletAddress.isNullOrBlank() -> "Connect a wallet to trade"
        bluaiAmount.isBlank() || usdtAmount.isBlank() -> "Enter an amount"
        insufficientFunds -> "Insufficient ${if (tradeType == TradeType.BUY) "USDT" else "BLUAI"}"
        else -> "${if (tradeType == TradeType.BUY) "Buy" else "Sell"} BLUAI"
    }
}
