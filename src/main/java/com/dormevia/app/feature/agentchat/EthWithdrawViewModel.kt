/*
 * Keeps the withdrawal screen's state in one StateFlow: load fills per-provider staked balances
 * for an address, and selectProvider changes the chosen provider. The getters derive their values
 * from the latest snapshot, so they reflect whatever load and selectProvider last wrote.
 */
package com.dormevia.app.feature.agentchat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.wallet.EthStakingService
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EthWithdrawViewModel @Inject constructor(
    private val ethStaking: EthStakingService
) : ViewModel() {

    private val _state = MutableStateFlow(EthWithdrawUiState())
    val state: StateFlow<EthWithdrawUiState> = _state.asStateFlow()

    val hasAnyBalance: Boolean get() = _state.value.balances.values.any { it > 0.0 }
    /**
     * A provider missing from the balances map, as before load finishes, reads as 0.0.
     */
    val currentBalance: Double get() = _state.value.balances[_state.value.selectedProvider] ?: 0.0
    val tokenName: String get() = _state.value.selectedProvider.receiveToken

    fun load(address: String?) {
        // A null or blank address leaves the state untouched, and the loading flag is never set.
        if (address.isNullOrBlank()) return
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            val balances = ethStaking.fetchAllStakedBalances(address)
            _state.update { it.copy(isLoading = false, balances = balances) }
        }
    }

    fun selectProvider(provider: EthStakingService.Provider) {
        _state.update { it.copy(selectedProvider = provider) }
    }

    /** DEX URL of the currently selected provider */
    fun dexUrl(): String = _state.value.selectedProvider.dexUrl
}
