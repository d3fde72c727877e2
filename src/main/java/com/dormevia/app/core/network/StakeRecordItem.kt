/*
 * Describes one stake record parsed by Moshi; amounts and dates remain strings, and a missing
 * stake_id becomes 0.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StakeRecordItem(
    val stake_id: Int = 0,
    val address: String? = null,
    val amount: String? = null,
    val duration_days: Int? = null,
    val end_date: String? = null,
    val start_date: String? = null,
    val status: String? = null,
    val reward_total: String? = null,
)
