/*
 * Holds an optional list of PayloadParams, read from and written to the JSON key "authentication".
 */
package com.valtatix.sign.common.model.vo.clientsync.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProposalRequests(
    @Json(name = "authentication") val authentication: List<PayloadParams>?,
)
