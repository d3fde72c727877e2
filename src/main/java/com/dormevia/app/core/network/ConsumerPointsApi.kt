/*
 * Fetches the consumer's points summary by posting an empty JSON object to the wallet service with
 * the caller's token and decoding the reply into the nested PointsInfo.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Consumer points endpoint.
 */
@Singleton
class ConsumerPointsApi @Inject constructor(
    private val http: HttpClient,
) {
    /**
     * POSTs `{}` to `{walletAPI}/wallets/point/info/` and decodes the response
     * as [PointsInfo].
     */
    suspend fun getPointsInfo(token: String?): PointsInfo {
        val url = "${AppConfig.walletAPI}/wallets/point/info/"
        val raw = http.post(url, "{}", token)
        return http.decode(PointsInfo::class.java, raw)
    }

    /**
     * Each field is nullable with a null default, so keys absent from the reply decode as null.
     */
    @JsonClass(generateAdapter = true)
    data class PointsInfo(
        @Json(name = "is_tier88") val isTier88: Boolean? = null,
        val balance: Double? = null,
        @Json(name = "invited_users") val invitedUsers: Int? = null,
    )
}
