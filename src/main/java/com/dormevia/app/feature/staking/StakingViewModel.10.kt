package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class StakingViewModel(
    private val bluaiStaking: BLUAIStakingService,
    private val blupStaking: BLUPStakingService,
) : ViewModel() {

    private val _uiState = MutableStateFlow(StakingUiState())

    private var address: String? = null

    fun stakeBLUAI() {
        val addr = address ?: run {
            showError("Wallet address unavailable")
            return
        }
        val amount = _uiState.value.bluaiStakeAmount.toDoubleOrNull()
        // Checks run in order: unparsable or non-positive input, below the minimum of 10, then
        // more than the balance.
        if (amount == null || amount <= 0) {
            showError("Please enter an amount to stake")
            return
        }
        if (amount < 10) {
            showError("Minimum stake is 10")
            return
        }
        if (amount > _uiState.value.userBLUAIBalance) {
            showError("Not enough Token")
            return
        }
        // A period with no planId cannot be staked from here.
        val planId = _uiState.value.selectedPeriod.planId ?: run {
            showError("3 Year lock uses web contract flow")
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(bluaiStaking = true) }
            beginWalletAction(addr)

            try {
                // Without a signing context the flag is reset here, and endWalletAction still runs
                // through finally.
                val ctx = requireSigningContext() ?: run {
                    _uiState.update { it.copy(bluaiStaking = false) }
                    return@launch
                }
                bluaiStaking.stake(ctx.address, amount, planId, ctx.privateKeyHex)

                _uiState.update {
                    it.copy(
                        bluaiStaking = false,
                        bluaiStakeAmount = "",
                        sheet = StakingInteraction.StakeSuccess,
                    )
                }
                showToast("Successfully staked ${NumberFormat.separator(amount, 2)} BLUAI")
                load(true)
            } catch (c: CancellationException) {
                throw c
            } catch (t: Throwable) {
                _uiState.update { it.copy(bluaiStaking = false) }
                showError(formatActionError(t, "Stake failed"))
            } finally {
                endWalletAction()
            }
        }
    }

    /** Reloads the old BLUP balance and whether it can be staked; failures keep the current balance and report false. */
    private suspend fun refreshOldBlupModalData(addr: String) {
        val modalBalance = runCatching {
            blupStaking.oldTokenBalance(addr).toDouble()
        }.getOrDefault(_uiState.value.oldBlupBSCBalance)
        // Capability is only queried for a positive balance; a failed query counts as false.
        val modalCapability = if (modalBalance > 0) {
            runCatching {
                blupStaking.checkStakeCapability(addr, modalBalance).canStake
            }.getOrDefault(false)
        } else {
            false
        }
        _uiState.update { it.copy(oldBlupBSCBalance = modalBalance, oldBlupCanStake = modalCapability) }
    }

    private fun formatChartDate(iso: String): String {
        val parts = iso.split("-")
        // Turns "YYYY-MM-DD" into "MM/DD"; input with fewer than three parts is returned
        // unchanged.
        return if (parts.size >= 3) "${parts[1]}/${parts[2]}" else iso
    }

    /** Floors the amount to the given number of decimals. */
    private fun truncateTokenAmount(amount: Double, decimals: Int = 10): Double {
        val factor = Math.pow(10.0, decimals.toDouble())
        // Floors rather than rounds, so the amount never goes above the input, e.g. 1.23456 with 2
        // decimals gives floor(123.456) / 100 = 1.23.
        return Math.floor(amount * factor) / factor
    }

}
