/*
 * Holds an optional list of Cacao values, read from and written to the JSON key "authentication".
 */
package com.valtatix.sign.common.model.vo.clientsync.common

import com.valtatix.android.internal.common.signing.cacao.Cacao
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ProposalRequestsResponses(
    @Json(name = "authentication") val authentication: List<Cacao>?,
)
