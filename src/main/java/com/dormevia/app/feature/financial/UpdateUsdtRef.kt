/*
 * Wraps the view model's updateUsdt as a (String) -> Unit callback for amount input.
 */
package com.dormevia.app.feature.financial

private class UpdateUsdtRef(
    private val viewModel: BLUAITradeViewModel
) : (String) -> Unit {
    override fun invoke(amount: String) = viewModel.updateUsdt(amount)
}
