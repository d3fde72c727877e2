package com.dormevia.app.feature.financial

import com.dormevia.app.core.wallet.SimpleBLUAIRewardService

/** Fetches the user's reward; any failure yields null. */
internal suspend fun FinancialViewModel.claimDeferred(resolvedAddress: String): SimpleBLUAIRewardService.UserReward? =
    runCatching { claimService.fetchUserReward(resolvedAddress) }.getOrNull()
