/*
 * Wraps StakingViewModel.toggleDetails as a plain () -> Unit callback; each call forwards to it.
 */
package com.dormevia.app.feature.staking

internal class ToggleDetailsAction(private val viewModel: StakingViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleDetails()
}
