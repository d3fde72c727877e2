package com.dormevia.app.feature.staking

import kotlinx.coroutines.CoroutineScope

/**
 * Like StakeRecordsFetch, for claim records: the null check here lets the request take a non-null
 * token.
 */
class VeClaimRecordsFetch internal constructor(
    private val model: StakingViewModel,
    private val authToken: String?,
) {
    // Without an auth token there is nothing to load, so the result is null.
    suspend fun invoke(scope: CoroutineScope) = authToken?.let { auth ->
        model.loadValue(
            label = "veBLUAI claim records",
            kind = StakingLoadIssue.Kind.API,
            operation = VeClaimRecordsRequest(
                model = model,
                authToken = auth,
            )::invoke,
        )
    }
}
