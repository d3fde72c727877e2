/*
 * Holds the withdraw screen's chosen provider, the balances for each provider and a loading flag.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.wallet.EthStakingService

data class EthWithdrawUiState(
    val selectedProvider: EthStakingService.Provider = EthStakingService.Provider.LIDO,
    val balances: Map<EthStakingService.Provider, Double> = emptyMap(),
    val isLoading: Boolean = false
)
