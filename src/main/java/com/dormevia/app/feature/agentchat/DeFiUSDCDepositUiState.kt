/*
 * Immutable state for a USDC deposit screen: the selected chain, which starts at ARB, per-chain
 * balances, the typed amount, progress flags and an optional toast.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.fundstransfer.DeFiContractConfig.USDCChain

/**
 * The amount is kept as the raw entered text, not a parsed number.
 */
data class DeFiUSDCDepositUiState(
    val selectedChain: USDCChain = USDCChain.ARB,
    val balances: Map<USDCChain, Double> = emptyMap(),
    val amount: String = "",
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val didSucceed: Boolean = false,
    val toastMessage: String? = null,
    val toastIsError: Boolean = false,
)
