/*
 * Holds one immutable snapshot of the ETH staking screen: the chosen provider, the balance, the
 * amount text, the loading and submit flags, and optional error, status and toast messages.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.wallet.EthStakingService

/**
 * Defaults describe an idle screen with LIDO selected, zero balance, an empty amount and no
 * messages; since every field is a val, updates produce new instances via copy.
 */
data class EthStakingUiState(
    val selectedProvider: EthStakingService.Provider = EthStakingService.Provider.LIDO,
    val ethBalance: Double = 0.0,
    val amount: String = "",
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val didSucceed: Boolean = false,
    val errorMessage: String? = null,
    val statusMessage: String? = null,
    val toastMessage: String? = null,
    val toastIsError: Boolean = false
)
