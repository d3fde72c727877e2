/*
 * Fetches veBLUAI claim records from the staking API with an auth token, which VeClaimRecordsFetch
 * checks is non-null before building this request.
 */
package com.dormevia.app.feature.staking

class VeClaimRecordsRequest internal constructor(
    private val model: StakingViewModel,
    private val authToken: String,
) {
    suspend fun invoke() = model.stakingApi.veBluaiClaimRecords(
        token = authToken,
    )
}
