/*
 * Wraps the view model's resetSuccess as a plain () -> Unit callback.
 */
package com.dormevia.app.feature.financial

private class ResetSuccessRef(
    private val viewModel: BLUAITradeViewModel
) : () -> Unit {
    override fun invoke() = viewModel.resetSuccess()
}
