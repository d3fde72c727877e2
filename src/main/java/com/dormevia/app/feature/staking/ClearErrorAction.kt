/*
 * Wraps StakingViewModel.clearError as a plain () -> Unit callback; each call forwards to it.
 */
package com.dormevia.app.feature.staking

internal class ClearErrorAction(private val viewModel: StakingViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearError()
}
