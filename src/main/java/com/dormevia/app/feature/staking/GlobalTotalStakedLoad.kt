package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

/** Total BLUAI staked globally, or 0.0 when it can't be loaded. */
class GlobalTotalStakedLoad(private val model: StakingViewModel) {
    /**
     * A null from loadValue becomes 0.0, indistinguishable from zero actually staked.
     */
    suspend operator fun invoke(scope: CoroutineScope): Double = model.loadValue(
        "BLUAI global staked",
        StakingLoadIssue.Kind.RPC,
        GlobalTotalStakedCall(model)::invoke
    ) ?: 0.0
}
