package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.domain.model.MasterNodeInfo
import com.dormevia.app.domain.model.MasterNodeListItem
import com.dormevia.app.domain.model.NodeRewardLogItem
import com.dormevia.app.domain.model.NodeRewards
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Node data access: common node info, purchased license list, master node
 * summary, node rewards and operation status.
 *
 * Each response is decoded as a `{code, data}` envelope first, then falls
 * back to a flat decode.
 */
@Singleton
class NodeDataApi @Inject constructor(
    private val http: HttpClient,
) {

    // Common node info
    @JsonClass(generateAdapter = true)
    data class CommonNodeInfoDto(
        val actualActivatable: Int? = null,
        val userCommonNodeCount: Int? = null,
    )

    /**
     * GET /wallets/common_node_info/<address>
     */
    suspend fun getCommonNodeInfo(address: String): CommonNodeInfoDto? {
        val base = AppConfig.walletAPI
        val raw = http.get(base, "/wallets/common_node_info/$address")
        return decodeDirect<CommonNodeInfoDto>(raw)
    }

    // Purchased license list
    @JsonClass(generateAdapter = true)
    data class LicenseDto(
        @Json(name = "license_id") val licenseId: String? = null,
        @Json(name = "node_type") val nodeType: String? = null,
        val isStaked: Boolean? = null,
        @Json(name = "promo_code") val promoCode: String? = null,
        val tier: Int? = null,
    )

    @JsonClass(generateAdapter = true)
    data class NodeListDto(
        val nodes: List<LicenseDto>? = null,
    )

    /**
     * GET /wallets/get_node_list/?wallet_address=<address>
     */
    suspend fun getPurchasedNodeInfo(address: String): NodeListDto? {
        val base = AppConfig.walletAPI
        /**
         * The address goes in as a query parameter rather than in the path.
         */
        val raw = http.get(base, "/wallets/get_node_list/",
            mapOf("wallet_address" to address))
        return decodeDirect<NodeListDto>(raw)
    }

    // Master node info
    @JsonClass(generateAdapter = true)
    data class MasterNodeListItemDto(
        val no: Int? = null,
        val tokenNo: String? = null,
        val isStaked: Boolean? = null,
    )

    @JsonClass(generateAdapter = true)
    data class MasterNodeInfoDto(
        val allNode: Int? = null,
        val unlockNode: Int? = null,
        val isDelegated: Boolean? = null,
        val isActive: Boolean? = null,
        val list: List<MasterNodeListItemDto>? = null,
    )

    /**
     * GET /mastNodeInfo?address=<address> on the separate common API host.
     *
     * The payload may be wrapped in `{ code, data: {...} }`; `data` is pulled
     * out manually, falling back to the raw body when it is absent.
     */
    suspend fun getMasterNodeInfo(address: String): MasterNodeInfo {
        /**
         * The trailing slash is stripped because the path below starts with one, so ".../api/"
         * becomes ".../api".
         */
        val base = "https://common-api.example/node/api/".trimEnd('/')
        val raw = http.get(base, "/mastNodeInfo",
            mapOf("address" to address))
        /**
         * A body that is not a JSON object makes JSONObject throw, and a missing or non-object
         * "data" gives null. Both cases fall back to the whole raw body.
         */
        val dataJson = runCatching {
            JSONObject(raw).optJSONObject("data")?.toString()
        }.getOrNull()
            ?: raw
        /**
         * The `!!` turns a failure of both the envelope and the flat decode into a
         * NullPointerException, so callers get an exception instead of null.
         */
        val dto = decodeDirect<MasterNodeInfoDto>(dataJson)!!
        return dto.toDomain()
    }

    /**
     * A list item without `no` is dropped, not zero-filled. A missing isStaked counts as false, so
     * three items with one lacking `no` map to two.
     */
    private fun MasterNodeInfoDto.toDomain() = MasterNodeInfo(
        allNode = allNode ?: 0,
        unlockNode = unlockNode ?: 0,
        isDelegated = isDelegated ?: false,
        isActive = isActive ?: false,
        list = list.orEmpty().mapNotNull { item ->
            val no = item.no ?: return@mapNotNull null
            MasterNodeListItem(no = no, tokenNo = item.tokenNo, isStaked = item.isStaked == true)
        },
    )

    // Node rewards earnings
    @JsonClass(generateAdapter = true)
    data class NodeRewardLogDto(
        /** The only required field. */
        val date: String,
        val amount: Double? = null,
        val personalReward: Double? = null,
        val tier88Reward: Double? = null,
        val communityReward: Double? = null,
    )

    @JsonClass(generateAdapter = true)
    data class NodeRewardsDto(
        val totalReward: Double? = null,
        val inviteReward: Double? = null,
        /** Kept as a string; defaults to "0" when mapped to the domain model. */
        val todayReward: String? = null,
        val timeToNextSignIn: Long? = null,
        val isAutoSignIn: Boolean? = null,
        val rewards: List<NodeRewardLogDto>? = null,
    )

    /**
     * GET /wallets/nodes/blu_reward_summary/?address=<address>
     */
    suspend fun getNodeRewards(address: String): NodeRewards {
        val base = AppConfig.walletAPI
        val raw = http.get(base, "/wallets/nodes/blu_reward_summary/",
            mapOf("address" to address))
        val dto = decodeDirect<NodeRewardsDto>(raw)!!
        return dto.toDomain()
    }

    /**
     * Every absent number maps to zero and an absent rewards list to an empty one, so a body like
     * `{}` still yields a complete NodeRewards.
     */
    private fun NodeRewardsDto.toDomain() = NodeRewards(
        totalReward = totalReward ?: 0.0,
        inviteReward = inviteReward ?: 0.0,
        todayReward = todayReward ?: "0",
        timeToNextSignIn = timeToNextSignIn ?: 0L,
        isAutoSignIn = isAutoSignIn ?: false,
        rewardLogs = rewards.orEmpty().map {
            // `date` has no default in NodeLogDto, so an entry missing it fails decoding of the
            // whole payload rather than being skipped here.
            NodeRewardLogItem(
                date = it.date,
                amount = it.amount ?: 0.0,
                personalReward = it.personalReward ?: 0.0,
                tier88Reward = it.tier88Reward ?: 0.0,
                communityReward = it.communityReward ?: 0.0,
            )
        },
    )

    // Operation status (sign_in_status)
    @JsonClass(generateAdapter = true)
    data class NodeOperationStatusDto(
        @Json(name = "signed_in") val signedIn: Boolean? = null,
    )

    /**
     * GET /wallets/nodes/sign_in_status/?address=<address>
     *
     * Returns `true` only if the wallet's sign-in flag is set.
     */
    suspend fun getOperationStatus(address: String): Boolean {
        val base = AppConfig.walletAPI
        val raw = http.get(base, "/wallets/nodes/sign_in_status/",
            mapOf("address" to address))
        val dto = decodeDirect<NodeOperationStatusDto>(raw)!!
        // A missing or null signed_in is reported as false.
        return dto.signedIn == true
    }

    // Generic helper — tries envelope unwrap first, then flat decode.
    private inline fun <reified T : Any> decodeDirect(raw: String): T? =
        http.decodeEnvelope(T::class.java, raw) ?: http.decode(T::class.java, raw)
}
