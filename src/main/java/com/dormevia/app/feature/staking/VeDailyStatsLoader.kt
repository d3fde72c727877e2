/*
 * Fetches veBLUAI daily chart stats through loadValue with the API issue kind, giving a nullable
 * result.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.network.StakingChartStatsDto

internal suspend fun StakingViewModel.loadVeDailyStats(): StakingChartStatsDto? =
    loadValue("veBLUAI daily stats", StakingLoadIssue.Kind.API, VeDailyStatsFetch(this)::invoke)
