/*
 * Claim-eligibility response. can_claim matches its key directly, and any absent key leaves null.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VeBluaiCanClaimDto(
    val can_claim: Boolean? = null,
    @Json(name = "total_reward") val totalReward: String? = null,
)
