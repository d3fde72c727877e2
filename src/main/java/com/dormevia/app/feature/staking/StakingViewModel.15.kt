package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.network.StakeRecordItem
import com.dormevia.app.core.network.VeBluaiClaimRecordItem
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService

class StakingViewModel : ViewModel() {

    // Result of loading one kind of staking or claim history.
    private sealed class HistoryFetchResult {
        /**
         * One shared instance, apart from the variants; nothing here stops a variant from holding
         * an empty list.
         */
        data object Empty : HistoryFetchResult()
        /**
         * Each variant keeps its source's own record type, so callers must match on the variant
         * before reading the list.
         */
        data class BlupStaking(val records: List<BLUPStakingService.StakeHistoryRecord>) : HistoryFetchResult()
        data class BluaiStaking(val positions: List<BLUAIStakingService.StakingPosition>) : HistoryFetchResult()
        data class VeBluaiStake(val records: List<StakeRecordItem>) : HistoryFetchResult()
        data class BluaiClaim(val records: List<VeBluaiClaimRecordItem>) : HistoryFetchResult()
        data class OldBlupClaim(val records: List<BLUPStakingService.ClaimRecord>) : HistoryFetchResult()
    }
}
