/*
 * Wraps the wallet API's node endpoints. Three POST actions send a JSON body with the caller's
 * token, and claimRecords reads the claim history. Every URL starts from AppConfig.walletAPI.
 * claimRecords returns an empty list when neither decode yields claims.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NodeOperationsApi @Inject constructor(
    private val http: HttpClient
) {
    /**
     * All fields are nullable with null defaults, so keys missing from the server's JSON decode to
     * null. Only createdAt is mapped from a snake_case key.
     */
    @JsonClass(generateAdapter = true)
    data class NodeClaimItem(
        val id: String? = null,
        val claimAmount: Double? = null,
        val finalAmount: Double? = null,
        val period: String? = null,
        val periodLabel: String? = null,
        val claimTime: String? = null,
        val availableAt: String? = null,
        val remainingSeconds: Long? = null,
        val isSent: Boolean? = null,
        val txHash: String? = null,
        val sentTime: String? = null,
        val amount: Double? = null,
        @Json(name = "created_at") val createdAt: String? = null
    )

    suspend fun toggleAutoSignIn(autosign: Boolean, token: String?) {
        /**
         * The flag travels as the auto_sign_in query parameter, and the body is just an empty JSON
         * object.
         */
        val autoSignInUrl = AppConfig.walletAPI + "/wallets/nodes/auto-sign-in/" +
            "?auto_sign_in=" + (if (autosign) "true" else "false")
        http.post(autoSignInUrl, "{}", token)
    }

    suspend fun signIn(token: String?) {
        val signInUrl = AppConfig.walletAPI + "/wallets/nodes/sign-in/"
        http.post(signInUrl, "{}", token)
    }

    suspend fun claimReward(claimAmount: Double, period: String?, token: String?) {
        val claimReward = AppConfig.walletAPI + "/wallets/nodes/claim_reward/"
        // claimAmount is concatenated as Kotlin's Double text, so 12.5 becomes 12.5. period passes
        // through jsonString instead.
        http.post(claimReward, "{\"claim_amount\":" + claimAmount + ",\"period\":" + jsonString(period) + "}", token)
    }

    @JsonClass(generateAdapter = true)
    data class ClaimRecordsResponse(
        val claims: List<NodeClaimItem>? = null
    )

    suspend fun claimRecords(token: String?): List<NodeClaimItem> {
        val body = http.get(AppConfig.walletAPI, "/wallets/nodes/claim_records/", token = token)
        // Prefer the enveloped response, fall back to the bare object
        return (http.decodeEnvelope(ClaimRecordsResponse::class.java, body)?.claims
            ?: http.decode(ClaimRecordsResponse::class.java, body).claims)
            ?: emptyList()
    }
}
