package com.dormevia.app.ui.screens.node

/** BLUAI 잔고 — swapService.fetchBLUAIBalance. 실패 시 null */
suspend fun NodeViewModel.fetchBalance(address: String): Double? =
    runCatching { swapService.fetchBLUAIBalance(address) }.getOrNull()
