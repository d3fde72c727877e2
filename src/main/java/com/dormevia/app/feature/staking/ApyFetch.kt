/*
 * Loads the current veBLUAI APY by handing a bound ApyRequest call, a label and the API issue kind
 * to the view model's loadValue.
 */
package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

class ApyFetch internal constructor(
    private val model: StakingViewModel,
) {
    suspend fun invoke(scope: CoroutineScope) = model.loadValue(
        label = "veBLUAI APY",
        kind = StakingLoadIssue.Kind.API,
        operation = ApyRequest(
            model = model,
        )::invoke,
    )
}
