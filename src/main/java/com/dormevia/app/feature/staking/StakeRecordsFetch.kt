package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

/**
 * Loads stake records only when an auth token is present, because the request needs a non-null
 * token.
 */
class StakeRecordsFetch internal constructor(
    private val model: StakingViewModel,
    private val authToken: String?,
) {
    // Without an auth token there is nothing to load, so the result is null.
    suspend fun invoke(scope: CoroutineScope) = authToken?.let { auth ->
        model.loadValue(
            label = "veBLUAI stake records",
            kind = StakingLoadIssue.Kind.API,
            operation = StakeRecordsRequest(
                model = model,
                authToken = auth,
            )::invoke,
        )
    }
}
