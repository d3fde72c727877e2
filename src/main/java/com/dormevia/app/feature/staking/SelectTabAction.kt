/*
 * Wraps StakingViewModel.selectTab as a (StakingTab) -> Unit callback; each call passes the chosen
 * tab straight through.
 */
package com.dormevia.app.feature.staking

internal class SelectTabAction(private val viewModel: StakingViewModel) : (StakingTab) -> Unit {
    override fun invoke(tab: StakingTab) = viewModel.selectTab(tab)
}
