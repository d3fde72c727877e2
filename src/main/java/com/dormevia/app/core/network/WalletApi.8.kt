package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WalletApi @Inject constructor(
    private val backend: DormeviaNetApiClient
) {
    @JsonClass(generateAdapter = true)
    data class MarsAgentItem(
        @Json(name = "agent_id") val agentId: String,
        @Json(name = "audit_status") val auditStatus: String? = null,
        val status: String? = null,
        @Json(name = "agent_detail") val agentDetail: MarsAgentDetail? = null
    )

    /**
     * agentId and name have no default, so parsing fails if either is missing or null. All other
     * fields may be absent.
     */
    @JsonClass(generateAdapter = true)
    data class ParticipantAgent(
        @Json(name = "agent_id") val agentId: String,
        val name: String,
        @Json(name = "sub_name") val subName: String? = null,
        val icon: String? = null,
        @Json(name = "is_active") val isActive: Boolean? = null,
        val category: String? = null,
        val role: String? = null,
        @Json(name = "audit_status") val auditStatus: String? = null,
        val apy: Double? = null,
        @Json(name = "tx_count") val txCount: Int? = null,
        @Json(name = "total_users") val totalUsers: Int? = null,
        @Json(name = "subscribe_fee") val subscribeFee: Double? = null,
        val rank: Int? = null,
        val tvl: String? = null,
        val creator: String? = null,
        val description: String? = null,
        @Json(name = "long_description") val longDescription: String? = null,
        val paywall: AgentPaywall? = null,
        @Json(name = "price_label") val priceLabel: String? = null
    )

    /**
     * Only address is required; type and totalAssets fall back to null.
     */
    @JsonClass(generateAdapter = true)
    data class PnlAddress(
        val address: String,
        val type: String? = null,
        @Json(name = "total_assets") val totalAssets: Double? = null
    )

    /**
     * Keys are matched by property name, with no snake_case mapping. Missing rewards read as 0.0,
     * while a missing airdropReward stays null.
     */
    @JsonClass(generateAdapter = true)
    data class RewardSnapshot(
        val date: String,
        val nodeReward: Double = 0.0,
        val stakeReward: Double = 0.0,
        val airdropReward: Double? = null
    )

    /**
     * riskScore is null when risk_score is absent.
     */
    @JsonClass(generateAdapter = true)
    data class RiskScoreDetail(
        @Json(name = "risk_score") val riskScore: Double? = null
    )

}
