/*
 * Delegates to the view model's fetchVeBluaiBundle for one address and returns that bundle
 * unchanged.
 */
package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

internal class VeBundleDeferred(
    private val viewModel: StakingViewModel,
    private val addr: String
) {

    suspend operator fun invoke(scope: CoroutineScope): StakingViewModel.VeBluaiLoadBundle =
        viewModel.fetchVeBluaiBundle(addr)

}
