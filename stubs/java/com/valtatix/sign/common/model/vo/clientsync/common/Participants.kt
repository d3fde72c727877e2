// Stand-in for the wallet-connection SDK's session-proposal models (com.valtatix.sign), which no registry
// serves: the types the hand-written Moshi adapters beside them build and read.
package com.valtatix.sign.common.model.vo.clientsync.common

import com.squareup.moshi.JsonClass
import com.valtatix.android.internal.common.model.AppMetaData

class PayloadParams

@JsonClass(generateAdapter = true)
internal data class Requester(val publicKey: String, val metadata: AppMetaData)

@JsonClass(generateAdapter = true)
internal data class SessionParticipant(val publicKey: String, val metadata: AppMetaData)
