/*
 * Moshi-mapped page of claim records with a total claimed amount and withdrawable amount, all kept
 * as nullable strings.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VeBluaiClaimRecordsPage(
    @Json(name = "claim_records") val results: List<VeBluaiClaimRecordItem>? = null,
    @Json(name = "total_claimed_amount") val totalClaimedAmount: String? = null,
    val withdrawable_amount: String? = null,
)
