package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUAIStakingService

/** Loads the BLUAI APR series; empty when loading yields nothing. */
internal suspend fun StakingViewModel.loadAprSeries(): List<BLUAIStakingService.DailyAprPoint> =
    loadValue("BLUAI APR series", StakingLoadIssue.Kind.RPC) { fetchAprSeries() } ?: emptyList()
