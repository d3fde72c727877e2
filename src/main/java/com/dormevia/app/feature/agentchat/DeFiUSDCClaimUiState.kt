/*
 * Holds the immutable screen state for the Fluid USDC claim: the chosen chain (ARB by default),
 * fetched earnings, loading and submitting flags, and optional status and toast texts.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.wallet.FluidStakingService

data class DeFiUSDCClaimUiState(
    val selectedChain: DeFiContractConfig.FluidChain = DeFiContractConfig.FluidChain.ARB,
    val earnings: FluidStakingService.FluidEarningsDetail? = null,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val statusMessage: String? = null,
    val toastMessage: String? = null,
    val toastIsError: Boolean = false
)
