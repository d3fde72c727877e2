package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

/** New BLUP token balance, or 0.0 when it can't be loaded. */
class NewBlupBalanceLoad(private val model: StakingViewModel, private val addr: String) {
    /**
     * A null from loadValue becomes 0.0, so callers cannot tell it from an empty balance.
     */
    suspend operator fun invoke(scope: CoroutineScope): Double = model.loadValue(
        "New BLUP balance",
        StakingLoadIssue.Kind.RPC,
        NewBlupBalanceCall(model, addr)::invoke
    ) ?: 0.0
}
