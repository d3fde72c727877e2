/*
 * Reads the stake_records JSON key into results, alongside withdrawable_amount kept as a string.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StakeRecordsPage(
    @Json(name = "stake_records") val results: List<StakeRecordItem>? = null,
    val withdrawable_amount: String? = null,
)
