package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUAIStakingService

/** Fetches the global BLUAI APR series. */
internal suspend fun StakingViewModel.fetchAprSeries(): List<BLUAIStakingService.DailyAprPoint> =
    bluaiStaking.globalAprSeries()
