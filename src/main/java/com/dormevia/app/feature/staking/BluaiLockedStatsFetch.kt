/*
 * Loads BLUAI locked daily stats through the view model's loadValue, passing a label, the API
 * issue kind and a bound request call.
 */
package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

class BluaiLockedStatsFetch internal constructor(
    private val model: StakingViewModel,
) {
    suspend fun invoke(scope: CoroutineScope) = model.loadValue(
        label = "BLUAI locked daily stats",
        kind = StakingLoadIssue.Kind.API,
        operation = BluaiLockedStatsRequest(
            model = model,
        )::invoke,
    )
}
