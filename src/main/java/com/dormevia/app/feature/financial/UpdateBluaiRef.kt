/*
 * Wraps the view model's updateBluai as a (String) -> Unit callback for amount input.
 */
package com.dormevia.app.feature.financial

private class UpdateBluaiRef(
    private val viewModel: BLUAITradeViewModel
) : (String) -> Unit {
    override fun invoke(amount: String) = viewModel.updateBluai(amount)
}
