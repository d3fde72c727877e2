package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.network.StakingApi
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class StakingViewModel : ViewModel() {

    private var address: String? = null

    private var token: String? = null

    private val stakingApi: StakingApi = NetworkModule.stakingApi
    private val bluaiStaking: BLUAIStakingService = BLUAIStakingService()
    private val blupStaking: BLUPStakingService = BLUPStakingService()

    private val _uiState = MutableStateFlow(StakingUiState())

    private data class ChartPoint(val label: String, val value: Double)

    /** Loads the records of the given history sheet; Empty when the needed token or address is missing. */
    private suspend fun fetchHistoryData(sheet: StakingHistory): HistoryFetchResult {
        // Copied into locals because the mutable properties cannot be smart-cast; the null checks
        // below then hold for the whole call even if the fields are reassigned while it is
        // suspended.
        val tok = token
        val addr = address
        return when (sheet) {
            StakingHistory.VE_BLUAI -> {
                // The two veBLUAI sheets need only the token, and the other three need only the
                // wallet address.
                if (tok == null) HistoryFetchResult.Empty
                else HistoryFetchResult.VeBluaiStake(stakingApi.stakeRecords(tok).results.orEmpty())
            }
            StakingHistory.BLUAI_CLAIM -> {
                if (tok == null) HistoryFetchResult.Empty
                else HistoryFetchResult.BluaiClaim(stakingApi.veBluaiClaimRecords(tok).results.orEmpty())
            }
            StakingHistory.OLD_BLUP_CLAIM -> {
                if (addr == null) HistoryFetchResult.Empty
                else HistoryFetchResult.OldBlupClaim(blupStaking.getAllClaimRecords(addr))
            }
            StakingHistory.BLUAI_STAKING -> {
                if (addr == null) HistoryFetchResult.Empty
                else {
                    // Only the positions of the unlocked summary are kept for this sheet.
                    val summary = bluaiStaking.unlockedSummary(addr)
                    HistoryFetchResult.BluaiStaking(summary.positions)
                }
            }
            StakingHistory.BLUP_STAKING -> {
                if (addr == null) HistoryFetchResult.Empty
                else HistoryFetchResult.BlupStaking(blupStaking.getAllUserStakeHistory(addr))
            }
        }
    }

    private fun applyHistoryData(sheet: StakingHistory, loaded: HistoryFetchResult) {
        // Empty changes nothing, so lists loaded earlier stay on screen when the token or address
        // is missing.
        when (loaded) {
            is HistoryFetchResult.VeBluaiStake -> {
                // update retries its copy on concurrent writes, so parallel loads of different
                // sheets do not overwrite each other's fields.
                _uiState.update { it.copy(
                    historyVeBluaiStakeRecords = loaded.records,
                    historyVeBluaiClaimRecords = loaded.records) }
            }
            is HistoryFetchResult.BluaiClaim -> {
                _uiState.update { it.copy(
                    historyVeBluaiClaimGrantRecords = loaded.records) }
            }
            is HistoryFetchResult.OldBlupClaim -> {
                _uiState.update { it.copy(
                    historyOldBlupClaimRecords = loaded.records) }
            }
            is HistoryFetchResult.BluaiStaking -> {
                _uiState.update { it.copy(
                    historyBluaiStakingPositions = loaded.positions) }
            }
            is HistoryFetchResult.BlupStaking -> {
                _uiState.update { it.copy(
                    historyBlupStakingRecords = loaded.records) }
            }
            HistoryFetchResult.Empty -> { /* Empty - no data to apply */ }
        }
    }

}
