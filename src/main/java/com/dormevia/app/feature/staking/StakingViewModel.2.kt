package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUPStakingService
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// This part of the StakingViewModel class holds the interaction sheet handling and
// the old BLUP claim and unclaim flows. It uses these members declared elsewhere in the class:
//   fun showToast(message: String, showIcon: Boolean = false)
//   private suspend fun beginWalletAction(forAddress: String)
//   private fun endWalletAction()
//   private fun formatActionError(t: Throwable, fallback: String): String
//   private suspend fun requireSigningContext(): SigningContext?
//   fun load(forceRefresh: Boolean)
//   private suspend fun refreshOldBlupModalData(addr: String)
//   private class SigningContext(val address: String, val privateKeyHex: String)
class StakingViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(StakingUiState())

    private var address: String? = null
    private val blupStaking = BLUPStakingService()

    fun openInteraction(sheet: StakingInteraction) {
        _uiState.update { it.copy(interaction = sheet) }
    }

    fun closeInteraction() {
        _uiState.update { it.copy(interaction = null) }
        // Reloads on every close, so balances reflect whatever the sheet may have changed.
        load(forceRefresh = true)
    }

    fun openOldBlupClaimModal() {
        viewModelScope.launch {
            // Refresh the old BLUP data shown in the modal before opening it
            val addr = address
            if (addr != null) {
                refreshOldBlupModalData(addr)
            }
            // Opens the modal even when no address is known, showing whatever old BLUP data is
            // already in state.
            _uiState.update { it.copy(interaction = StakingInteraction.OldBlupClaim) }
        }
    }

    fun openUnclaimBlupModal() {
        _uiState.update { it.copy(interaction = StakingInteraction.UnclaimBlup) }
    }

    fun claimOldBlupFromModal() {
        // Without a known address the call does nothing, not even a loading state.
        val addr = address ?: return
        // Captured before launching so the success message shows the balance the user saw
        val claimBalance = _uiState.value.oldBlupBSCBalance
        viewModelScope.launch {
            _uiState.update { it.copy(isClaiming = true) }
            beginWalletAction(addr)
            try {
                // A missing signing context ends the claim silently; the return runs inside try,
                // so finally still calls endWalletAction.
                val signing = requireSigningContext() ?: run {
                    _uiState.update { it.copy(isClaiming = false) }
                    return@launch
                }

                blupStaking.claimOldBLUP(signing.address, signing.privateKeyHex)
                showToast("Successfully claimed ${NumberFormat.separator(claimBalance, 0)} BLUP")
                _uiState.update {
                    it.copy(
                        isClaiming = false,
                        interaction = StakingInteraction.ClaimSuccess(claimBalance, false, "BLUP")
                    )
                }
                load(forceRefresh = true)
            } catch (error: Exception) {
                // The sheet stays open on failure so the error shows where the user acted; only
                // isClaiming is reset.
                _uiState.update {
                    it.copy(isClaiming = false, actionError = formatActionError(error, "Claim failed"))
                }
            } finally {
                // Runs on success, failure and early return alike, so every beginWalletAction gets
                // its matching end.
                endWalletAction()
            }
        }
    }
}
