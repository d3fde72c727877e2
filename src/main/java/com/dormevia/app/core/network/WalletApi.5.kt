package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class WalletApi @Inject constructor(private val http: HttpClient) {

    // Tries manual parsing first, then a plain list, then an enveloped list.
    private fun parseRewardSnapshots(json: String): List<RewardSnapshot> {
        val direct = parseRewardSnapshotsManual(json)
        // An empty list also comes back from a valid empty payload, so that case runs both
        // decoders too before returning empty.
        if (direct.isNotEmpty()) return direct

        val viaDecodeList = runCatching {
            http.decodeList(RewardSnapshot::class.java, json)
        }.getOrDefault(emptyList())
        if (viaDecodeList.isNotEmpty()) return viaDecodeList

        return runCatching {
            http.decodeEnvelopeList(RewardSnapshot::class.java, json).orEmpty()
        }.getOrDefault(emptyList())
    }

    private fun parseRewardSnapshotsManual(json: String): List<RewardSnapshot> {
        return try {
            // A bare array is read as is; an object must carry its list under "data", or nothing
            // is returned.
            val array = if (json.trimStart().startsWith("[")) JSONArray(json)
            else JSONObject(json).optJSONArray("data")
            if (array == null) return emptyList()
            buildList {
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    // Entries without a date are dropped, not defaulted.
                    val date = optStringFlexible(item, "date") ?: continue
                    add(
                        RewardSnapshot(
                            date = date,
                            nodeReward = optDoubleFlexible(item, "nodeReward", "node_reward") ?: 0.0,
                            stakeReward = optDoubleFlexible(item, "stakeReward", "stake_reward") ?: 0.0,
                            airdropReward = optDoubleFlexible(item, "airdropReward", "airdrop_reward"),
                        ),
                    )
                }
            }
        } catch (e: Exception) {
            // Malformed JSON yields an empty list so the decoders still get a try.
            emptyList()
        }
    }

    private fun hasSocialLink(data: JSONObject, key: String): Boolean {
        // "social_links" is preferred when both spellings exist.
        val socialObj = data.optJSONObject("social_links") ?: data.optJSONObject("socialLinks") ?: return false
        // A missing key and an explicit JSON null both count as not linked; any other value, even
        // an empty string, counts as linked.
        if (socialObj.isNull(key)) return false
        val value = socialObj.opt(key)
        return value != null && value !== JSONObject.NULL
    }

    /**
     * Backslashes are doubled first so the ones added before quotes aren't doubled again: a"b\c
     * becomes a\"b\\c.
     */
    private fun escapeJson(value: String): String = value.replace("\\", "\\\\").replace("\"", "\\\"")

    data class AccountSocialConnections(
        val google: Boolean = false,
        val twitter: Boolean = false,
        val telegram: Boolean = false,
        val discord: Boolean = false,
        val linkedin: Boolean = false,
        val email: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class ActivityScoreDetail(
        @Json(name = "activity_percent") val activityPercent: Double? = null,
    )

    @JsonClass(generateAdapter = true)
    data class AgentPaywall(
        @Json(name = "has_access") val hasAccess: Boolean? = null,
        @Json(name = "can_use_now") val canUseNow: Boolean? = null,
        @Json(name = "requires_payment") val requiresPayment: Boolean? = null,
        @Json(name = "access_mode") val accessMode: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class AssetStatsAgent(
        @Json(name = "agent_id") val agentId: String? = null,
        @Json(name = "total_profit") val totalProfit: Double? = null,
        @Json(name = "total_invested") val totalInvested: Double? = null,
    )

    @JsonClass(generateAdapter = true)
    data class AssetStatsPayload(
        val agents: List<AssetStatsAgent>? = null,
        @Json(name = "trades_today") val tradesToday: Int? = null,
        @Json(name = "alerts_sent") val alertsSent: Int? = null,
        @Json(name = "active_agent_count") val activeAgentCount: Int? = null,
    )
}
