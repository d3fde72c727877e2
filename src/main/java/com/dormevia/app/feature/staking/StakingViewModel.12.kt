package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.StakingApi
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUAIStakingService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class StakingViewModel @Inject constructor(
    private val bluaiStaking: BLUAIStakingService,
    private val stakingApi: StakingApi
) : ViewModel() {

    private val _uiState = MutableStateFlow(StakingUiState())

    private var address: String? = null
    private var token: String? = null

    fun claimBLUAI() {
        val addr = address ?: run {
            showError("Wallet address unavailable")
            return
        }

        // Read before launching so the success card and toast show the amount claimed, not the
        // value reloaded afterwards.
        val pending = _uiState.value.bluaiPendingRewards
        if (pending <= 0) {
            showError("No rewards available to claim")
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isClaimingBluai = true) }
            beginWalletAction(addr)
            try {
                val context = requireSigningContext()
                if (context == null) {
                    _uiState.update { it.copy(isClaimingBluai = false) }
                    return@launch
                }
                bluaiStaking.claimAll(context.address, context.privateKeyHex)
                _uiState.update {
                    it.copy(
                        isClaimingBluai = false,
                        interaction = StakingInteraction.ClaimSuccess(
                            amount = pending,
                            isVeToken = false,
                            tokenSymbol = "BLUAI",
                            label = "Reward claimed successfully."
                        )
                    )
                }
                showToast("Successfully claimed ${NumberFormat.separator(pending, 2)} BLUAI")
                // Forced reload so pending rewards drop to what the chain now reports.
                load(forceRefresh = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                _uiState.update { it.copy(isClaimingBluai = false) }
                showError(formatActionError(e, "Claim failed"))
            } finally {
                // Runs on every path, including the early return when no signing context is found
                // and cancellation.
                endWalletAction()
            }
        }
    }

    fun claimVeBLUai() {
        // With no token this returns silently, unlike claimBLUAI, which shows an error.
        val t = token ?: return
        // Claiming needs the claim flag and at least 10 available rewards
        if (!_uiState.value.veBLUAIToBLUAICanClaim || _uiState.value.veBLUAIAvailableRewards < 10.0) return

        viewModelScope.launch {
            // Shares the isClaimingBluai flag with claimBLUAI, so either claim shows the same busy
            // state.
            _uiState.update { it.copy(isClaimingBluai = true) }
            try {
                stakingApi.veBluaiClaimReward(t)
                _uiState.update {
                    it.copy(
                        isClaimingBluai = false,
                        successMessage = "Claim submitted"
                    )
                }
                load(forceRefresh = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A null exception message leaves error null.
                _uiState.update {
                    it.copy(
                        isClaimingBluai = false,
                        error = e.message
                    )
                }
            }
        }
    }

}
