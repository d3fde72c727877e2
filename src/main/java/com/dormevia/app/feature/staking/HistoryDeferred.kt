/*
 * Loads BLUP claim records for the given address through loadValue, labelled as an RPC load.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUPStakingService
import kotlinx.coroutines.CoroutineScope

internal class HistoryDeferred(
    private val viewModel: StakingViewModel,
    private val addr: String
) {

    /**
     * A null from loadValue becomes an empty list.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<BLUPStakingService.ClaimRecord> =
        viewModel.loadValue("BLUP claim history", StakingLoadIssue.Kind.RPC) {
            viewModel.blupStaking.getAllClaimRecords(addr)
        }.orEmpty()

}
