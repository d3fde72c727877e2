package com.dormevia.app.feature.financial

import com.dormevia.app.core.wallet.SimpleBLUAIRewardService
import kotlin.coroutines.cancellation.CancellationException

/** Fetches the user's reward; any failure other than cancellation yields null. */
internal suspend fun FinancialViewModel.claimDeferred(resolvedAddress: String): SimpleBLUAIRewardService.UserReward? =
    runCatching { claimService.fetchUserReward(resolvedAddress) }.getOrElse { if (it is CancellationException) throw it; null }
