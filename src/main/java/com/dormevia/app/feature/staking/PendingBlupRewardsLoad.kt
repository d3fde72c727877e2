package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

/** Pending BLUP rewards, or 0.0 when they can't be loaded. */
class PendingBlupRewardsLoad(private val model: StakingViewModel, private val addr: String) {
    /**
     * A null from loadValue becomes 0.0, indistinguishable from having no pending rewards.
     */
    suspend operator fun invoke(scope: CoroutineScope): Double = model.loadValue(
        "BLUP pending rewards",
        StakingLoadIssue.Kind.RPC,
        PendingBlupRewardsCall(model, addr)::invoke
    ) ?: 0.0
}
