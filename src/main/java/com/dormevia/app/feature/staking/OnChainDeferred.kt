/*
 * Delegates straight to the view model's fetchOnChainBundle for one address and returns its bundle
 * unchanged.
 */
package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

internal class OnChainDeferred(
    private val viewModel: StakingViewModel,
    private val addr: String
) {

    suspend operator fun invoke(scope: CoroutineScope): StakingViewModel.OnChainLoadBundle =
        viewModel.fetchOnChainBundle(addr)

}
