/*
 * Immutable bluprint screen state, starting with no agents, the ALL filter, zeroed stats, no
 * loading and no error.
 */
package com.dormevia.app.feature.bluprint

import com.dormevia.app.core.network.WalletApi

data class BluprintUiState(
    val agents: List<WalletApi.ParticipantAgent> = emptyList(),
    val filter: BluprintFilter = BluprintFilter.ALL,
    val stats: BluprintStats = BluprintStats(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
