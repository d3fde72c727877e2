/*
 * Immutable screen state holding loaded investment records with chain data, the selected record's
 * id, loading and submitting flags, a status text and a toast.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.network.InvestmentApi

/**
 * The defaults describe an idle, empty screen; a null selectedInvestmentId means no record is
 * chosen, and toastIsError only matters when toastMessage is set.
 */
data class USDTClaimUiState(
    val investments: List<InvestmentApi.InvestmentRecordWithChain> = emptyList(),
    val selectedInvestmentId: Int? = null,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val operationStatus: String? = null,
    val toastMessage: String? = null,
    val toastIsError: Boolean = false
)
