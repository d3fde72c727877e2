/*
 * Wraps the view model's setTradeType as a (TradeType) -> Unit callback and passes the type on
 * unchanged.
 */
package com.dormevia.app.feature.financial

import com.dormevia.app.core.wallet.TradeType

private class SetTradeTypeRef(
    private val viewModel: BLUAITradeViewModel
) : (TradeType) -> Unit {
    override fun invoke(tradeType: TradeType) = viewModel.setTradeType(tradeType)
}
