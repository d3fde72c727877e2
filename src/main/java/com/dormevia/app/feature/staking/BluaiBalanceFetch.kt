package com.dormevia.app.feature.staking

/** Fetches the BLUAI balance of [addr]. */
internal suspend fun StakingViewModel.fetchBluaiBalance(addr: String): Double =
    swapService.fetchBLUAIBalance(addr)
