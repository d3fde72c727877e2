/*
 * Holds immutable trade form state; the defaults give an empty BUY form with no quote, no
 * submission, no error and no success hash.
 */
package com.dormevia.app.feature.financial

import com.dormevia.app.core.wallet.TradeType

data class FinancialTradeUiState(
    val tradeType: TradeType = TradeType.BUY,
    val payAmount: String = "",
    val receiveAmount: String = "",
    val isQuoting: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val successHash: String? = null,
)
