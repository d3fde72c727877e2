/*
 * One claim record parsed by Moshi from snake_case keys. Every field has a default, so absent keys
 * never fail parsing.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing id becomes 0, which cannot be told apart from a real id of 0.
 */
@JsonClass(generateAdapter = true)
data class VeBluaiClaimRecordItem(
    val id: Long = 0,
    @Json(name = "reward_amount") val rewardAmount: String? = null,
    @Json(name = "apply_time") val applyTime: String? = null,
    @Json(name = "eligible_time") val eligibleTime: String? = null,
    @Json(name = "is_distributed") val isDistributed: Boolean? = null,
    @Json(name = "tx_hash") val txHash: String? = null,
    @Json(name = "can_distribute") val canDistribute: Boolean? = null,
)
