package com.dormevia.app.feature.financial

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

// Toggles the earnings indicator every 600 ms until the coroutine is cancelled.
internal suspend fun FinancialViewModel.runEarningsBlink() {
    // The first toggle waits 600 ms, so the starting visibility holds one full period.
    delay(600)
    while (true) {
        _uiState.update { state ->
            state.copy(earningsBlinkVisible = !state.earningsBlinkVisible)
        }
        delay(600)
    }
}
