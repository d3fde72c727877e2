/*
 * Holds staking APY values as strings, one field per term; Moshi's generated adapter leaves absent
 * keys null.
 */
package com.dormevia.app.core.network

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StakeApyDto(
    val apy_90: String? = null,
    val apy_180: String? = null,
    val apy_365: String? = null,
    val apy_1095: String? = null,
    val apy_1460: String? = null,
)
