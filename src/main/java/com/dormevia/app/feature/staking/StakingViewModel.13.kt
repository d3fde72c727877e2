package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.StakingApi
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUAIStakingService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StakingViewModel(
    private val stakingApi: StakingApi,
    private val bluaiStaking: BLUAIStakingService,
) : ViewModel() {
    private var address: String? = null
    private var token: String? = null
    private val _uiState = MutableStateFlow(StakingUiState())

    fun unstakeExpired() {
        val addr = address ?: return
        val positions = _uiState.value.bluaiPositions
        // Unlock times are in seconds, so the clock is divided by 1000. A position counts as
        // expired from its unlock second onward, and closed positions are skipped.
        val expired = positions.filter { !it.closed && it.unlockTimeSeconds <= System.currentTimeMillis() / 1000 }.map { it.positionId }
        if (expired.isEmpty()) return

        // Read before the launch, so the success message reports the withdrawable amount as it
        // stood before exitMany and the reload change the state.
        val total = _uiState.value.bluaiCanWithdraw
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // Paired with endWalletAction in finally, which runs on every exit, including the
            // early return when no signing context is available.
            beginWalletAction(addr)
            try {
                val ctx = requireSigningContext()
                if (ctx == null) {
                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }
                bluaiStaking.exitMany(ctx.address, expired, ctx.privateKeyHex)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        interaction = StakingInteraction.ClaimSuccess(
                            total,
                            true,
                            "BLUAI",
                            "Withdrawn successfully."
                        )
                    )
                }
                showToast("Successfully withdrawn ${NumberFormat.separator(total, 2)} BLUAI")
                load(forceRefresh = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            } finally {
                endWalletAction()
            }
        }
    }

    fun withdrawVeBLUAI() {
        val t = token ?: return
        val state = _uiState.value
        // With a zero or negative amount, no request is sent and loading is never set.
        if (state.veBluaiWithdrawableAmount <= 0) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                stakingApi.unstakeAllExpired(t)
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        successMessage = "Withdraw submitted"
                    )
                }
                // Reached only when the request succeeds. On failure, the old data stays and the
                // error is shown instead.
                load(forceRefresh = true)
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }
}
