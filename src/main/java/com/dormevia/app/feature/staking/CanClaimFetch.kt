/*
 * Loads the veBLUAI can-claim value for addr by passing a CanClaimRequest bound to that address,
 * with the API issue kind, to the view model's loadValue.
 */
package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

class CanClaimFetch internal constructor(
    private val model: StakingViewModel,
    private val addr: String,
) {
    suspend fun invoke(scope: CoroutineScope) = model.loadValue(
        label = "veBLUAI can claim",
        kind = StakingLoadIssue.Kind.API,
        operation = CanClaimRequest(
            model = model,
            addr = addr,
        )::invoke,
    )
}
