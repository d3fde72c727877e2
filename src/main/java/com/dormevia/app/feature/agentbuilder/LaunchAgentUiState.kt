/*
 * Holds one immutable snapshot of an agent launch form: the entered text fields, a step counter
 * that starts at 2, and the submission flags, error message and transaction hash.
 */
package com.dormevia.app.feature.agentbuilder

/**
 * Every input, including the fee, is a raw string and every field has a default, so a no-argument
 * instance is valid and changes come from the generated copy.
 */
data class LaunchAgentUiState(
    val step: Int = 2,
    val name: String = "",
    val category: String = "research",
    val agentImage: String = "",
    val description: String = "",
    val instructions: String = "",

    val subscribeFee: String = "",
    val receiveWallet: String = "",
    val tokenSymbol: String = "",
    val tokenName: String = "",
    val tokenChain: String = "bsc",
    val mediaLink: String = "",
    val websiteUrl: String = "",

    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val success: Boolean = false,
    val txHash: String? = null,
)
