package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

/** Old BLUP token balance, or 0.0 when it can't be loaded. */
class OldBlupBalanceLoad(private val model: StakingViewModel, private val addr: String) {
    /**
     * A null from loadValue becomes 0.0, so callers cannot tell it from an empty balance.
     */
    suspend operator fun invoke(scope: CoroutineScope): Double = model.loadValue(
        "Old BLUP balance",
        StakingLoadIssue.Kind.RPC,
        OldBlupBalanceCall(model, addr)::invoke
    ) ?: 0.0
}
