/*
 * Immutable snapshot of everything the transfer modal renders: current step, entered text, fetched
 * chains and balances, backend session results, and loading/error flags.
 */
package com.dormevia.app.feature.wallettransfer

import com.dormevia.app.core.network.WalletTransferApi

/**
 * Every field has a default, so WalletTransferUiState() yields the blank RECIPIENT-step state.
 * amount is grouped under Recipient but is entered on the ASSET screen.
 */
data class WalletTransferUiState(
    // Wizard flow
    val step: TransferStep = TransferStep.RECIPIENT,
    // User / wallet info
    val fromAddress: String = "",
    val userEmail: String? = null,
    // Step 1 — Recipient
    val toAddress: String = "",
    val amount: String = "",
    // Step 3 — OTP
    val otpCode: String = "",
    // Data
    val chains: List<WalletTransferApi.Chain> = emptyList(),
    val selectedChain: WalletTransferApi.Chain? = null,
    val balances: List<WalletTransferApi.TokenBalance> = emptyList(),
    val selectedToken: WalletTransferApi.TokenBalance? = null,
    // Backend session
    val gasEstimate: WalletTransferApi.GasEstimateResponse? = null,
    val transferSessionId: String? = null,
    val expiresAt: String? = null,
    val txHash: String? = null,
    val transferId: String? = null,
    // Loading / error
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
)
