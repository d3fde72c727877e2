package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUPStakingService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StakingViewModel(
    private val blupStaking: BLUPStakingService,
) : ViewModel() {
    private val _uiState = MutableStateFlow(StakingUiState())
    private var address: String? = null

    fun stakeOldBlupFromModal() {
        // Without an address the call does nothing and no flag is set.
        val addr = address ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isStakingOldBlup = true) }
            beginWalletAction(addr)
            try {
                // Returning here still passes through finally, so endWalletAction runs even when
                // no signing context is available.
                val ctx = requireSigningContext() ?: run {
                    _uiState.update { it.copy(isStakingOldBlup = false) }
                    return@launch
                }
                // The same truncated amount is staked and shown in the toast.
                val amount = truncateTokenAmount(_uiState.value.oldBlupBSCBalance)
                blupStaking.stakeOldTokens(
                    ctx.address,
                    amount,
                    _uiState.value.newBlupBalance > 0.0,
                    ctx.privateKeyHex,
                )
                showToast("Successfully staked ${NumberFormat.separator(amount, 0)} BLUP")
                _uiState.update {
                    it.copy(isStakingOldBlup = false, interaction = StakingInteraction.StakeSuccess)
                }
                load(true)
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isStakingOldBlup = false, error = formatActionError(e, "Stake failed"))
                }
            } finally {
                endWalletAction()
            }
        }
    }

}
