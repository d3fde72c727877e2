package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUPStakingService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class StakingViewModel(
    private val blupStaking: BLUPStakingService,
) : ViewModel() {
    private val _uiState = MutableStateFlow(StakingUiState())

    private var address: String? = null
    private var historyJob: Job? = null
    /** Withdraw all BLUP stake from the staking modal with snapshot read amount (includes rewards). */
    fun unstakeBlupFromModal() {
        // Without a known address, nothing happens.
        val owner = address ?: return
        val returnedBlup = _uiState.value.currentStakeAmount
        // Amounts are read before launching, so the message reports the pre-withdraw stake plus
        // rewards even after the reload (for example, 100 staked and 2.5 rewards reports 102.5).
        val amountRead = (_uiState.value.currentStakeRewards + returnedBlup)
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true,
                )
            }
            beginWalletAction(owner)
            try {
                // With no signing context, loading is cleared and the action ends; the finally
                // block still calls endWalletAction.
                val signing = requireSigningContext() ?: run {
                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }
                blupStaking.unstakeAll(signing.address, signing.privateKeyHex)
                val msg = "Successfully withdrawn ${NumberFormat.separator(amountRead, 2)} BLUP"
                showToast(
                    msg,
                )
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        successOutcome = StakingInteraction.ClaimSuccess(
                            confirmedAmount = amountRead,
                            returnedStakedCurrency = true,
                            returnedCurrencyLabel = "BLUP",
                        ),
                    )
                }
                // Reload after success so the shown stake reflects the withdrawal.
                load(forceRefresh = true)
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = formatActionError(e, "Withdraw failed"),
                    )
                }
            } finally {
                endWalletAction()
            }
        }
    }

    fun openHistory(sheet: StakingHistory) {
        if (sheet == StakingHistory.BLUAI_CLAIM) {
            // The claim sheet loads nothing, so any running history load is cancelled and the
            // loading flag stays false.
            historyJob?.cancel()
            historyJob = null
            _uiState.update { it.copy(activeHistory = StakingHistory.BLUAI_CLAIM, historyLoading = false) }
            return
        }
        historyJob?.cancel()
        val job = viewModelScope.launch {
            _uiState.update {
                it.copy(activeHistory = sheet, historyLoading = true)
            }
            try {
                val loaded = withContext(Dispatchers.IO) { loadHistory(sheet) }
                applyHistoryData(sheet, loaded)
                _uiState.update { it.copy(historyLoading = false) }
            } catch (cancelled: CancellationException) {
                _uiState.update { it.copy(historyLoading = false) }
                throw cancelled
            } catch (e: Exception) {
                // Other failures are not reported; only the loading flag is cleared.
                _uiState.update { it.copy(historyLoading = false) }
            } catch (e: Throwable) {
                // Non-Exception throwables clear the flag and then propagate.
                _uiState.update { it.copy(historyLoading = false) }
                throw e
            }
        }
        historyJob = job
    }

}
