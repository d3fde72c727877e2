package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.StakingApi
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.BLUPStakingService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Staking ViewModel — managing veBLUAI + BLUP staking state.
 */
class StakingViewModel(
    private val stakingApi: StakingApi,
    private val blupStaking: BLUPStakingService
) : ViewModel() {

    private var token: String? = null
    private var address: String? = null

    private val _uiState = MutableStateFlow(StakingUiState())

    fun stakeVeBLUAI() {
        // Without a token the method returns at once and shows an error; nothing is launched.
        val t = token ?: return showError("Please sign in first")
        val amountStr = _uiState.value.veStakeAmount
        val amount = amountStr.toDoubleOrNull()

        // The input must parse as a number above zero, be at least 10, and not exceed
        // veBluaiReward, in that order; each failure shows its own message.
        if (amount != null && !(amount <= 0)) {
            if (!(amount < 10)) {
                if (!(amount > _uiState.value.veBluaiReward)) {
                    viewModelScope.launch {
                        _uiState.update { it.copy(isLoading = true) }
                        try {
                            stakingApi.stakeBlu(
                                amount = amount.toString(),
                                days = _uiState.value.selectedPeriod.days,
                                token = t
                            )
                            _uiState.update {
                                it.copy(
                                    interaction = StakingInteraction.StakeSuccess,
                                    isLoading = false,
                                    veStakeAmount = ""
                                )
                            }
                            // Reloads after the input is cleared, so the refreshed state keeps the
                            // empty amount.
                            load(forceRefresh = true)
                        } catch (e: CancellationException) {
                            // Rethrown so coroutine cancellation is not reported as a failed
                            // stake.
                            throw e
                        } catch (e: Throwable) {
                            _uiState.update { it.copy(isLoading = false) }
                            showError(formatActionError(e, "Stake failed"))
                        }
                    }
                } else showError("Not enough Token")
            } else showError("Minimum stake is 10")
        } else showError("Please enter an amount to stake")
    }

    fun stakeBLUP() {
        val fromAddress = address ?: return showError("Wallet address unavailable")
        val amountStr = _uiState.value.blupStakeAmount
        val amount = amountStr.toDoubleOrNull()

        // The minimum of 100 also rejects zero and negatives, so no separate zero check is needed.
        if (amount != null && !(amount < 100)) {
            if (!(amount > _uiState.value.totalBLUPBalance)) {
                viewModelScope.launch {
                    _uiState.update { it.copy(isLoading = true) }
                    beginWalletAction(fromAddress)

                    try {
                        val signingContext = requireSigningContext()
                        // A null signing context only clears the loading flag; no error is shown
                        // here.
                        if (signingContext != null) {
                            // Amounts beyond the new-token balance are staked from old tokens
                            if (amount > _uiState.value.newBlupBalance) {
                                // With new balance 30 and amount 100, the old-token path runs with
                                // withdrawOldTokens true; with new balance 0 it is false.
                                val withdrawOld = _uiState.value.newBlupBalance > 0
                                blupStaking.stakeOldTokens(
                                    fromAddress = signingContext.address,
                                    amountOfNewTokenEquivalent = amount,
                                    withdrawOldTokens = withdrawOld,
                                    privateKeyHex = signingContext.privateKeyHex
                                )
                            } else {
                                blupStaking.stakeNewTokens(
                                    fromAddress = signingContext.address,
                                    amount = amount,
                                    privateKeyHex = signingContext.privateKeyHex
                                )
                            }

                            _uiState.update {
                                it.copy(
                                    interaction = StakingInteraction.StakeSuccess,
                                    isLoading = false,
                                    blupStakeAmount = ""
                                )
                            }
                            showToast("Successfully staked ${NumberFormat.separator(amount, 2)} BLUP")
                            load(forceRefresh = true)
                        } else {
                            _uiState.update { it.copy(isLoading = false) }
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so cancellation still propagates; the finally block still runs.
                        throw e
                    } catch (e: Throwable) {
                        _uiState.update { it.copy(isLoading = false) }
                        showError(formatActionError(e, "Stake failed"))
                    } finally {
                        // Runs on success, failure and cancellation, pairing with
                        // beginWalletAction above.
                        endWalletAction()
                    }
                }
            } else showError("Not enough Token")
        } else showError("Minimum stake is 100")
    }

}
