/*
 * Immutable screen state for staking USDT: the selected chain, per-chain balances, the typed
 * amount, approval and confirmation flags, and the progress, error, status and toast fields.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.fundstransfer.USDTStakingContractConfig

/**
 * Every field has a default, so a no-argument instance selects Ethereum and has no balances, no
 * amount and no messages.
 */
data class USDTStakingUiState(
    val selectedChain: USDTStakingContractConfig.Chain = USDTStakingContractConfig.Chain.ETHEREUM,
    val chainBalances: Map<USDTStakingContractConfig.Chain, Double> = emptyMap(),
    val amount: String = "",
    val hasApproved: Boolean = false,
    val txConfirmed: Boolean = false,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val didSucceed: Boolean = false,
    val errorMessage: String? = null,
    val statusMessage: String? = null,
    val toastMessage: String? = null,
    val toastIsError: Boolean = false,
)
