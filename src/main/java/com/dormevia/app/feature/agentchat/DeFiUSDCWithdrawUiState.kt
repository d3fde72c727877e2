/*
 * Immutable state for the USDC withdraw screen: fetched positions, the chosen one, the typed
 * amount, loading and submit flags, and a pending toast.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.network.InvestmentApi

data class DeFiUSDCWithdrawUiState(
    val positions: List<InvestmentApi.WithdrawPosition> = emptyList(),
    val selectedPositionId: String? = null,
    val amount: String = "",
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val didSucceed: Boolean = false,
    val toastMessage: String? = null,
    val toastIsError: Boolean = false,
)
