package com.dormevia.app.feature.staking

/** Fetches the claimable BLUAI rewards of [addr]. */
internal suspend fun StakingViewModel.fetchBluaiPending(addr: String): Double =
    bluaiStaking.previewClaimAll(addr)
