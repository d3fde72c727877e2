/*
 * Wraps the wallet and wallet-profile HTTP endpoints. Each public suspend method builds a path,
 * query or JSON body, sends it through the injected HttpClient and, for reads, turns the response
 * text into one of the nested models. Most readers first try a hand-written org.json parse that
 * accepts snake_case or camelCase keys, numbers sent as strings and an optional data wrapper. They
 * fall back to the client's envelope or list decoders, which rely on the Moshi annotations on the
 * nested models, only when that parse yields nothing or throws. The flexible opt helpers are
 * shared by most of the manual parsers. The class keeps no mutable state between calls; its only
 * shared object is the injected client.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Wallet API. ConsumerInfo carries a wallet consumer's profile, login,
 * membership and badge fields.
 */
@Singleton
class WalletApi @Inject constructor(
    private val http: HttpClient
) {
    suspend fun fetchConsumerPnl(period: String?, token: String?): ConsumerPnl? {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/consumer-v2/total-assets/", mapOf("period" to period), token)
        // parseConsumerPnl returns a ConsumerPnl for any body that parses as a JSON object, so the
        // envelope decode after the elvis runs only when that parse fails.
        return parseConsumerPnl(body) ?: http.decodeEnvelope(ConsumerPnl::class.java, body)
    }

    /**
     * Parses the response as ParticipantAgent entries, whereas fetchUserCreatedAgents below uses
     * the MarsAgentItem shape with its nested agent_detail.
     */
    suspend fun fetchUserAgents(address: String?, token: String?): List<ParticipantAgent> {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/user-agents/$address", token = token)
        return parseParticipantAgentList(body)
    }

    suspend fun fetchUserCreatedAgents(address: String?, token: String?): List<MarsAgentItem> {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/create-agent/user/$address/", token = token)
        return parseMarsAgentList(body)
    }

    suspend fun fetchExploreStatistics(token: String?): List<ParticipantAgent> {
        return try {
            // A blank token counts as anonymous and uses the public request.
            if (!token.isNullOrBlank()) {
                fetchExploreStatisticsAuthenticated(token)
            } else {
                fetchExploreStatisticsPublic()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (e: Exception) {
            // Any other failure, such as an error thrown by http.get, yields an empty list, which
            // is the same value a successful response with no agents gives.
            emptyList()
        }
    }

    /**
     * The authenticated and public variants hit the same path and use the same parser; they differ
     * only in whether a token is passed.
     */
    private suspend fun fetchExploreStatisticsAuthenticated(token: String): List<ParticipantAgent> {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/statistics/v2/", token = token)
        return parseParticipantAgentList(body)
    }

    private suspend fun fetchExploreStatisticsPublic(): List<ParticipantAgent> {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/statistics/v2/", token = null)
        return parseParticipantAgentList(body)
    }

    suspend fun fetchUserProfile(wallet: String?, token: String?): UserProfile? {
        val url = AppConfig.walletProfileAPI + "/wallets/get_info/"
        val body = """{"wallet":"$wallet"}"""
        val response = http.post(url, body, token)
        val parsed = WalletProfileScores.parseUserProfile(response)
        // The WalletProfileScores parse wins when non-null; otherwise the envelope decode is used
        // and its photoURL goes through resolveMediaURL, the same resolver parseConsumerInfo
        // applies to its photo.
        return parsed ?: http.decodeEnvelope(UserProfile::class.java, response)?.let {
            it.copy(photoURL = WalletProfileScores.resolveMediaURL(it.photoURL))
        }
    }

    suspend fun fetchConsumerScore(token: String?): ConsumerScoreBundle? {
        val url = AppConfig.walletProfileAPI + "/wallets/user-score/"
        // The body is an empty JSON object, so the token is the only caller-specific input sent;
        // parseConsumerScore yields a value for any JSON object body, so the envelope decode runs
        // only when that parse throws.
        val response = http.post(url, "{}", token)
        return parseConsumerScore(response) ?: http.decodeEnvelope(ConsumerScoreBundle::class.java, response)
    }

    suspend fun fetchSocialScoreDetail(token: String): SocialScoreDetail? {
        // Selects the consumer variant through the user_type query parameter and decodes the
        // envelope directly, with no manual parse.
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/wallet-profile-v2/social-score/",
            query = mapOf("user_type" to "consumer"), token = token)
        return http.decodeEnvelope<SocialScoreDetail>(resp)
    }

    suspend fun fetchActivityScoreDetail(address: String): ActivityScoreDetail? {
        // The activity and risk details are per-address reads sent with a null token, unlike the
        // social detail above, which takes the caller's token.
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/wallet-profile-v2/activity-score/" + address,
            token = null)
        return http.decodeEnvelope<ActivityScoreDetail>(resp)
    }

    suspend fun fetchRiskScoreDetail(address: String): RiskScoreDetail? {
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/wallet-profile-v2/risk-score/" + address,
            token = null)
        return http.decodeEnvelope<RiskScoreDetail>(resp)
    }

    /** GET /wallets/ai-agent/create-agent/tools/ */
    suspend fun fetchSkills(): List<Skill> {
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/create-agent/tools/", token = null)
        // A null decode result becomes an empty list, so this method returns a list rather than
        // null.
        return http.decodeEnvelopeList<Skill>(resp) ?: emptyList()
    }

    /** GET /wallets/ai-agent/asset-stats/{address}/?assetType=real */
    suspend fun fetchAssetStats(address: String, token: String?, assetType: String = "real"): AssetStatsPayload? {
        val path = "/wallets/ai-agent/asset-stats/" + address + "/"
        val query = mapOf("assetType" to assetType)
        val resp = http.get(AppConfig.walletProfileAPI, path, query, token)
        // This request is the same as the one in fetchAssetStatsRaw; here the envelope is decoded
        // into AssetStatsPayload, and the result is null whenever that decode gives null.
        return http.decodeEnvelope<AssetStatsPayload>(resp)
    }

    /** Raw response body. */
    suspend fun fetchAssetStatsRaw(address: String, token: String?, assetType: String = "real"): String {
        // Builds the same path and query as fetchAssetStats so both variants hit one resource.
        val path = "/wallets/ai-agent/asset-stats/" + address + "/"
        return http.get(AppConfig.walletProfileAPI, path, mapOf("assetType" to assetType), token)
    }

    suspend fun addFavorite(agentId: String, token: String) {
        // Add and remove send the same body shape to two paths. escapeJson keeps a quote or
        // backslash in the id from ending the JSON string early. The response body is ignored.
        http.post(AppConfig.walletProfileAPI + "/wallets/ai-agent/favorite/add/",
            "{\"agentId\":\"${agentId.escapeJson()}\"}", token)
    }

    suspend fun removeFavorite(agentId: String, token: String) {
        http.post(AppConfig.walletProfileAPI + "/wallets/ai-agent/favorite/remove/",
            "{\"agentId\":\"${agentId.escapeJson()}\"}", token)
    }

    suspend fun fetchSubscriptionStatus(agentId: String, token: String?): SubscriptionStatus? {
        val resp = http.get(AppConfig.walletProfileAPI,
            "/wallets/ai-agent/subscriptions/" + agentId + "/me/",
            token = token)
        return http.decodeEnvelope<SubscriptionStatus>(resp)
    }

    /**
     * GET /wallets/consumer-v2/info/
     *
     * Parses the response manually first and falls back to the envelope decode.
     */
    suspend fun fetchConsumerInfo(token: String?): ConsumerInfo? {
        // Any body that parses as a JSON object returns from the manual parse, so the envelope
        // decode is reached only when JSONObject construction throws. On the manual path the badge
        // fields are never read and stay null.
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/consumer-v2/info/", token = token)
        // Try the manual parse first.
        parseConsumerInfo(resp)?.let { return it }
        // Fall back to the envelope decode.
        return http.decodeEnvelope<ConsumerInfo>(resp)
    }

    suspend fun fetchAccountSocialConnections(token: String): AccountSocialConnections {
        // Reads link state from the sign-in endpoint on the wallet API rather than the profile
        // API. The token travels inside the JSON body with auto_signup false, and the post call
        // gets no separate token argument.
        val url = "${AppConfig.walletAPI}/auth/sign-in/"
        val body = """{"token":"${token.escapeJson()}","user_type":"consumer","auto_signup":false}"""
        // The response is parsed outside any try, so a body that is not a JSON object throws
        // JSONException to the caller.
        val root = JSONObject(http.post(url, body))
        // The payload is looked up under data, then result, then the root itself. The user object
        // is data.user or the payload. Social links are searched on the user first, then on the
        // payload, each under the snake_case and then the camelCase key.
        val data = root.optJSONObject("data") ?: root.optJSONObject("result") ?: root
        val userObject = data.optJSONObject("user") ?: data
        val socialLinks = userObject.optJSONObject("social_links")
            ?: userObject.optJSONObject("socialLinks")
            ?: data.optJSONObject("social_links")
            ?: data.optJSONObject("socialLinks")

        // A provider counts as linked when its key is present with any non-null value, and the
        // value's contents are not inspected. With no social links object, every provider is
        // false.
        fun linked(key: String): Boolean = socialLinks?.let { !it.isNull(key) && it.opt(key) != null } == true
        // Reads an email nested inside a provider's entry, and only when that entry is itself an
        // object.
        fun socialEmail(key: String): String? = socialLinks?.optJSONObject(key)?.let { optStringFlexible(it, "email") }

        // The email prefers the user's own field, then the payload's, then provider entries in the
        // order google, twitter, telegram, discord; the linkedin entry is not consulted for email.
        return AccountSocialConnections(
            google = linked("google"),
            twitter = linked("twitter"),
            telegram = linked("telegram"),
            discord = linked("discord"),
            linkedin = linked("linkedin"),
            email = optStringFlexible(userObject, "email") ?: optStringFlexible(data, "email")
                ?: socialEmail("google") ?: socialEmail("twitter") ?: socialEmail("telegram") ?: socialEmail("discord")
        )
    }

    suspend fun fetchWalletProfilePnl(address: String, period: String): WalletProfilePnl? {
        val json = http.get(
            base = AppConfig.walletProfileAPI,
            path = "/wallets/wallet-profile-v2/pnl/$address",
            query = mapOf("period" to period),
            token = null
        )
        // A public per-address read with a null token. parseWalletProfilePnl yields a value for
        // any JSON object, so the envelope decode runs only when the body fails to parse.
        return parseWalletProfilePnl(json) ?: http.decodeEnvelope(WalletProfilePnl::class.java, json)
    }

    suspend fun fetchRewardSnapshots(address: String): List<RewardSnapshot> {
        val json = http.get(
            base = AppConfig.walletProfileAPI,
            path = "/wallets/reward-snapshots/${address.lowercase()}",
            token = null
        )
        return parseRewardSnapshots(json)
    }

    /**
     * Always asks for page 1 sorted by current_price; with the default limit the query is page=1,
     * limit=10, sort_by=current_price.
     */
    suspend fun fetchTrendingTokens(limit: Int = 10): List<TrendingToken> {
        val json = http.get(
            base = AppConfig.walletProfileAPI,
            path = "/wallets/tokens/",
            query = mapOf("page" to "1", "limit" to limit.toString(), "sort_by" to "current_price"),
            token = null
        )
        return parseTrendingTokens(json)
    }

    suspend fun fetchDefiWalletAssets(address: String, token: String): DefiWalletAssets {
        // The address is lowercased as in fetchRewardSnapshots. parseDefiWalletAssets never
        // returns null, so every failure reaches the caller as the all-zero empty value.
        val json = http.get(
            base = AppConfig.walletProfileAPI,
            path = "/wallets/assets/defi/${address.lowercase()}/",
            token = token
        )
        return parseDefiWalletAssets(json)
    }

    suspend fun updateConsumerProfile(displayName: String, token: String) {
        http.post(
            "${AppConfig.walletProfileAPI}/wallets/update_profile/",
            """{"display_name":${jsonString(displayName)}}""",
            token
        )
    }

    suspend fun bindConsumerAddress(address: String, token: String) {
        // Binds the address with the fixed type evm; unbind below sends the same address as
        // target_address in a DELETE body.
        http.post(
            "${AppConfig.walletProfileAPI}/wallets/consumer-v2/address/bind/",
            """{"new_address":${jsonString(address)},"address_type":"evm"}""",
            token
        )
    }

    suspend fun unbindConsumerAddress(address: String, token: String) {
        http.delete(
            "${AppConfig.walletProfileAPI}/wallets/consumer-v2/address/unbind/",
            """{"target_address":${jsonString(address)}}""",
            token
        )
    }

    suspend fun deleteAccount(token: String) {
        // Goes to the wallet API, not the profile API, with a fixed reason string in the DELETE
        // body.
        http.delete(
            "${AppConfig.walletAPI}/users/account/me/",
            """{"reason":"I no longer need this account"}""",
            token
        )
    }

    suspend fun uploadAvatar(
        imageBytes: ByteArray,
        fileName: String,
        mimeType: String,
        token: String
    ) {
        // Builds a form with the image as a single part named file, and mimeType becomes that
        // part's media type. OkHttp's toMediaType throws IllegalArgumentException for a malformed
        // type before any request is sent.
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                name = "file",
                filename = fileName,
                body = imageBytes.toRequestBody(mimeType.toMediaType())
            )
            .build()
        http.postMultipart(
            "${AppConfig.walletProfileAPI}/wallets/update_avatar/",
            body,
            token
        )
    }

    /**
     * Turns the DeFi asset response into token and DeFi totals plus their percentage shares,
     * deriving any share the server leaves at zero.
     */
    private fun parseDefiWalletAssets(json: String): DefiWalletAssets {
        return try {
            val root = JSONObject(json)
            // A status of error or failed, in any case, yields empty instead of a zero-filled result.
            if (root.optString("status").lowercase() in setOf("error", "failed")) return DefiWalletAssets.empty
            // Fields are read from data when it is an object, else from the root; the allocation
            // block may use either key spelling.
            val payload = root.optJSONObject("data") ?: root
            val walletAllocation = payload.optJSONObject("walletAllocation")
                ?: payload.optJSONObject("wallet_allocation")
            val token = walletAllocation?.optJSONObject("token")
            val defi = walletAllocation?.optJSONObject("defi")
            // The token value is allocation.token.value if positive, else totalTokenValue if
            // positive, else total_token_value as sent. When the token block is missing,
            // parseDefiWalletAssetsDouble reads the payload's own value key instead.
            val tokenTotalValue = parseDefiWalletAssetsDouble(payload, "value", token).takeIf { it > 0 }
                ?: parseDefiWalletAssetsDouble(payload, "totalTokenValue").takeIf { it > 0 }
                ?: parseDefiWalletAssetsDouble(payload, "total_token_value")
            // The DeFi value follows the same three-step order using the defi block and the
            // totalDefiValue or total_defi_value keys.
            val defiTotalValue = parseDefiWalletAssetsDouble(payload, "value", defi).takeIf { it > 0 }
                ?: parseDefiWalletAssetsDouble(payload, "totalDefiValue").takeIf { it > 0 }
                ?: parseDefiWalletAssetsDouble(payload, "total_defi_value")
            val tokenPercentage = parseDefiWalletAssetsDouble(payload, "percentage", token)
            val defiPercentage = parseDefiWalletAssetsDouble(payload, "percentage", defi)
            // An explicit total counts only when positive; otherwise the total is the sum of the
            // two values, so token 600 and DeFi 400 with no total give 1000.
            val explicitTotalWalletValue = parseDefiWalletAssetsDouble(payload, "totalWalletValue").takeIf { it > 0 }
                ?: parseDefiWalletAssetsDouble(payload, "total_wallet_value").takeIf { it > 0 }
            // If the server sends a total of 2000 while the token and DeFi values are 600 and 400,
            // the derived shares below are 30.0 and 20.0, so the shares need not add up to 100.
            val totalWalletValue = explicitTotalWalletValue ?: (tokenTotalValue + defiTotalValue)

            DefiWalletAssets(
                totalWalletValue = totalWalletValue,
                tokensValue = tokenTotalValue,
                tokensPercentage = when {
                    // A positive percentage from the server wins; otherwise the share is derived,
                    // so 600 of 1000 gives 600 / 1000 * 100 = 60.0, and a zero total leaves 0.0
                    // instead of dividing by zero.
                    tokenPercentage > 0 -> tokenPercentage
                    totalWalletValue > 0 -> (tokenTotalValue / totalWalletValue) * 100
                    else -> 0.0
                },
                defiValue = defiTotalValue,
                defiPercentage = when {
                    // Same rule for the DeFi share, so 400 of 1000 gives 40.0.
                    defiPercentage > 0 -> defiPercentage
                    totalWalletValue > 0 -> (defiTotalValue / totalWalletValue) * 100
                    else -> 0.0
                }
            )
        } catch (e: Exception) {
            // Any parse failure, including a body that is not JSON, also yields empty.
            DefiWalletAssets.empty
        }
    }

    // JSON parsing helpers that turn agent, wallet profile, consumer and trending token payloads
    // into their models.

    // Reads a numeric value from obj, falling back to payload; strings may contain thousands separators.
    private fun parseDefiWalletAssetsDouble(
        payload: JSONObject,
        key: String,
        obj: JSONObject? = payload,
    ): Double {
        // obj defaults to payload, so a call with only a key reads payload; when obj is null or
        // lacks the key, payload's value for that key is used. A string such as 1,234.5 becomes
        // 1234.5, and a missing, JSON null or unreadable value gives 0.0, which the takeIf checks
        // above treat as absent.
        val value = obj?.opt(key) ?: payload.opt(key)
        return when (value) {
            is Number -> value.toDouble()
            is String -> value.replace(",", "").toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
    }

    private fun parseParticipantAgentList(json: String): List<ParticipantAgent> {
        return try {
            // Accepts either a bare array or an object with a data array. An object without a data
            // array gives an empty list without trying the fallback, so only an exception, such as
            // a body that is not JSON, leads to decodeEnvelopeList.
            val root = if (json.trimStart().startsWith("[")) null else JSONObject(json)
            val data = root?.optJSONArray("data") ?: if (json.trimStart().startsWith("[")) JSONArray(json) else null
            if (data == null) {
                emptyList()
            } else {
                buildList {
                    for (i in 0 until data.length()) {
                        // Entries that are not objects, or that have no id, come back null from
                        // the object parser and are dropped.
                        parseParticipantAgentObject(data.optJSONObject(i))?.let(::add)
                    }
                }
            }
        } catch (_: Exception) {
            // The fallback decode is itself wrapped, so a second failure also ends in an empty
            // list instead of an exception.
            runCatching {
                http.decodeEnvelopeList(ParticipantAgent::class.java, json) ?: emptyList()
            }.getOrDefault(emptyList())
        }
    }

    /**
     * Uses the same shape handling and fallback as parseParticipantAgentList, but builds
     * MarsAgentItem entries.
     */
    private fun parseMarsAgentList(json: String): List<MarsAgentItem> {
        return try {
            val root = if (json.trimStart().startsWith("[")) null else JSONObject(json)
            val data = root?.optJSONArray("data") ?: if (json.trimStart().startsWith("[")) JSONArray(json) else null
            if (data == null) {
                emptyList()
            } else {
                buildList {
                    for (i in 0 until data.length()) {
                        parseMarsAgentObject(data.optJSONObject(i))?.let(::add)
                    }
                }
            }
        } catch (_: Exception) {
            runCatching {
                http.decodeEnvelopeList(MarsAgentItem::class.java, json) ?: emptyList()
            }.getOrDefault(emptyList())
        }
    }

    private fun parseParticipantAgentObject(obj: JSONObject?): ParticipantAgent? {
        if (obj == null) return null
        // An id is required and is looked up as agent_id, agentId, then id; without one the entry
        // is skipped, and the id also stands in for a missing name.
        val agentId = optStringFlexible(obj, "agent_id", "agentId", "id") ?: return null
        return ParticipantAgent(
            agentId = agentId,
            name = optStringFlexible(obj, "name") ?: agentId,
            subName = optStringFlexible(obj, "sub_name", "subName"),
            icon = optStringFlexible(obj, "icon", "agent_image", "agentImage"),
            isActive = optBooleanFlexible(obj, "is_active", "isActive"),
            category = optStringFlexible(obj, "category"),
            role = optStringFlexible(obj, "role"),
            auditStatus = optStringFlexible(obj, "audit_status", "auditStatus"),
            apy = optDoubleFlexible(obj, "apy"),
            txCount = optIntFlexible(obj, "tx_count", "txCount"),
            totalUsers = optIntFlexible(obj, "total_users", "totalUsers"),
            subscribeFee = optDoubleFlexible(obj, "subscribe_fee", "subscribeFee"),
            rank = optIntFlexible(obj, "rank"),
            tvl = optTvlFlexible(obj),
            creator = optStringFlexible(obj, "creator"),
            description = optStringFlexible(obj, "description"),
            longDescription = optStringFlexible(obj, "long_description", "longDescription"),
            paywall = obj.optJSONObject("paywall")?.let { paywallObj ->
                AgentPaywall(
                    hasAccess = optBooleanFlexible(paywallObj, "has_access", "hasAccess"),
                    canUseNow = optBooleanFlexible(paywallObj, "can_use_now", "canUseNow"),
                    requiresPayment = optBooleanFlexible(paywallObj, "requires_payment", "requiresPayment"),
                    accessMode = optStringFlexible(paywallObj, "access_mode", "accessMode"),
                )
            },
            priceLabel = optStringFlexible(obj, "price_label", "priceLabel"),
        )
    }

    private fun optTvlFlexible(obj: JSONObject): String? {
        // tvl is kept as text: a number becomes its toString form, a string is trimmed and a blank
        // one is dropped, and other types such as nested objects give null.
        if (!obj.has("tvl") || obj.isNull("tvl")) return null
        return when (val raw = obj.opt("tvl")) {
            is Number -> raw.toString()
            is String -> raw.trim().takeIf { it.isNotEmpty() }
            else -> null
        }
    }

    private fun parseMarsAgentObject(obj: JSONObject?): MarsAgentItem? {
        if (obj == null) return null
        val agentId = optStringFlexible(obj, "agent_id", "agentId", "id") ?: return null
        // The nested detail may sit under agent_detail or agentDetail; without it agentDetail
        // stays null, but the item is still kept.
        val detailObj = obj.optJSONObject("agent_detail") ?: obj.optJSONObject("agentDetail")
        val detail = detailObj?.let {
            MarsAgentDetail(
                name = optStringFlexible(it, "name"),
                description = optStringFlexible(it, "description"),
                category = optStringFlexible(it, "category"),
                agentImage = optStringFlexible(it, "agent_image", "agentImage"),
                status = optStringFlexible(it, "status"),
                subscribeFee = optDoubleFlexible(it, "subscribe_fee", "subscribeFee"),
            )
        }
        return MarsAgentItem(
            agentId = agentId,
            auditStatus = optStringFlexible(obj, "audit_status", "auditStatus"),
            status = optStringFlexible(obj, "status"),
            agentDetail = detail,
        )
    }

    private fun optStringFlexible(obj: JSONObject, vararg keys: String): String? {
        for (key in keys) {
            if (obj.has(key) && !obj.isNull(key)) {
                // Returns the first key whose value is present, not JSON null and non-blank after
                // trimming, so a blank value moves on to the next key. optString turns numbers and
                // booleans into text, so 42 yields the string 42.
                obj.optString(key).trim().takeIf { it.isNotEmpty() }?.let { return it }
            }
        }
        return null
    }

    private fun optBooleanFlexible(obj: JSONObject, vararg keys: String): Boolean? {
        for (key in keys) {
            if (!obj.has(key) || obj.isNull(key)) continue
            // Unlike optStringFlexible, the first present non-null key decides the result even
            // when its value cannot be read, and later keys are not tried. A number is true when
            // non-zero after toInt, and a string only for true in any case or exactly 1, so 0.5
            // and yes both give false.
            return when (val raw = obj.opt(key)) {
                is Boolean -> raw
                is Number -> raw.toInt() != 0
                is String -> raw.equals("true", ignoreCase = true) || raw == "1"
                else -> null
            }
        }
        return null
    }

    private fun optDoubleFlexible(obj: JSONObject, vararg keys: String): Double? {
        for (key in keys) {
            if (!obj.has(key) || obj.isNull(key)) continue
            // Same first-key rule; strings drop commas first, so 1,250.75 gives 1250.75, and an
            // unparsable string gives null.
            return when (val raw = obj.opt(key)) {
                is Number -> raw.toDouble()
                is String -> raw.replace(",", "").toDoubleOrNull()
                else -> null
            }
        }
        return null
    }

    private fun optIntFlexible(obj: JSONObject, vararg keys: String): Int? {
        for (key in keys) {
            if (!obj.has(key) || obj.isNull(key)) continue
            // Same first-key rule. Numbers are truncated by toInt, so 3.9 gives 3, but the string
            // 3.9 fails toIntOrNull and gives null.
            return when (val raw = obj.opt(key)) {
                is Number -> raw.toInt()
                is String -> raw.toIntOrNull()
                else -> null
            }
        }
        return null
    }

    private fun parseConsumerPnl(json: String): ConsumerPnl? {
        return try {
            val obj = JSONObject(json)
            val data = obj.optJSONObject("data") ?: obj
            val addrArr = data.optJSONArray("addresses")
            // Address entries may be plain strings or objects: a string gives a PnlAddress with
            // only its address set, and an object without an address is dropped. A missing array
            // leaves addresses null rather than empty.
            val addresses = addrArr?.let { arr ->
                (0 until arr.length()).mapNotNull { i ->
                    val item = arr.opt(i)
                    when (item) {
                        is String -> PnlAddress(address = item)
                        is JSONObject -> PnlAddress(
                            address = optStringFlexible(item, "address") ?: return@mapNotNull null,
                            type = optStringFlexible(item, "type"),
                            totalAssets = optDoubleFlexible(item, "total_assets", "totalAssets"),
                        )
                        else -> null
                    }
                }
            }
            ConsumerPnl(
                totalAssets = optDoubleFlexible(data, "total_assets", "totalAssets"),
                totalPnl = optDoubleFlexible(data, "total_pnl", "totalPnl"),
                pnlPercentage = optDoubleFlexible(data, "pnl_percentage", "pnlPercentage"),
                addresses = addresses,
            )
        } catch (_: Exception) {
            // Reached only when the body does not parse as a JSON object.
            null
        }
    }

    private fun parseConsumerInfo(json: String): ConsumerInfo? {
        return try {
            // Uses data when it is an object, otherwise the root, in which case the body text is
            // parsed a second time.
            val obj = JSONObject(json).optJSONObject("data") ?: JSONObject(json)
            // The five linked flags are true when the explicit flag is true or hasSocialLink finds
            // the provider, so they always come out true or false, never null. The four badge
            // fields are not read here.
            ConsumerInfo(
                address = optStringFlexible(obj, "address", "wallet_address", "walletAddress")
                    ?: optStringFlexible(obj, "managed_address", "managedAddress"),
                username = optStringFlexible(obj, "username"),
                email = optStringFlexible(obj, "email"),
                displayName = optStringFlexible(obj, "display_name", "displayName"),
                photoURL = WalletProfileScores.resolveMediaURL(optStringFlexible(obj, "photo_url", "photoURL")),
                loginStreak = optIntFlexible(obj, "login_streak", "loginStreak"),
                consecutiveLoginDays = optIntFlexible(obj, "consecutive_login_days", "consecutiveLoginDays"),
                level = optIntFlexible(obj, "level"),
                point = optIntFlexible(obj, "point"),
                xp = optIntFlexible(obj, "xp"),
                isPremium = optBooleanFlexible(obj, "is_premium", "isPremium"),
                isTier88User = optBooleanFlexible(obj, "is_tier88_user", "isTier88User"),
                isStaked = optBooleanFlexible(obj, "is_staked", "isStaked"),
                hasNodes = optBooleanFlexible(obj, "has_nodes", "hasNodes"),
                isLeader = optBooleanFlexible(obj, "is_leader", "isLeader"),
                isLinkedInLinked = optBooleanFlexible(obj, "is_linkedin_linked", "isLinkedInLinked") == true || hasSocialLink(obj, "linkedin"),
                isGoogleLinked = optBooleanFlexible(obj, "is_google_linked", "isGoogleLinked") == true || hasSocialLink(obj, "google"),
                isTwitterLinked = optBooleanFlexible(obj, "is_twitter_linked", "isTwitterLinked") == true || hasSocialLink(obj, "twitter"),
                isDiscordLinked = optBooleanFlexible(obj, "is_discord_linked", "isDiscordLinked") == true || hasSocialLink(obj, "discord"),
                isTelegramLinked = optBooleanFlexible(obj, "is_telegram_linked", "isTelegramLinked") == true || hasSocialLink(obj, "telegram"),
                canWalletTransfer = optBooleanFlexible(obj, "can_wallet_transfer", "canWalletTransfer"),
            )
        } catch (_: Exception) {
            null
        }
    }

    private fun parseConsumerScore(json: String): ConsumerScoreBundle? {
        return try {
            val root = JSONObject(json)
            val data = root.optJSONObject("data") ?: root
            // Details may be under details, score_details or scoreDetails. When none exists,
            // scoreDetails is null; inside it, a missing assets or financial block gives null for
            // that part alone.
            val details = data.optJSONObject("details")
                ?: data.optJSONObject("score_details")
                ?: data.optJSONObject("scoreDetails")
            val assets = details?.optJSONObject("assets")
            val financial = details?.optJSONObject("financial")
            val totalScore = optDoubleFlexible(data, "total_score", "totalScore")
            val rank = optIntFlexible(data, "rank")
            ConsumerScoreBundle(
                totalScore = totalScore,
                rank = rank,
                scoreDetails = details?.let {
                    ConsumerScoreDetails(
                        assets = assets?.let {
                            ConsumerScoreAssets(
                                age = optIntFlexible(assets, "age"),
                                topPercentage = optDoubleFlexible(assets, "top_percentage", "topPercentage")
                                    ?: assets.optJSONObject("percentileRange")?.let { pr ->
                                        optIntFlexible(pr, "upperPercentile")?.toDouble()
                                    },
                            )
                        },
                        financial = financial?.let {
                            ConsumerScoreFinancial(
                                netWorth = optDoubleFlexible(financial, "net_worth", "netWorth"),
                                totalPnl = optDoubleFlexible(financial, "total_pnl", "totalPnl"),
                                pnlPercentage = optDoubleFlexible(financial, "pnl_percentage", "pnlPercentage"),
                            )
                        },
                    )
                },
            )
        } catch (_: Exception) {
            null
        }
    }

    private fun parseTrendingTokens(json: String): List<TrendingToken> {
        return try {
            val root = if (json.trimStart().startsWith("[")) null else JSONObject(json)
            // Looks for the array in data.data, then data, then a bare top-level array. When none
            // is found, the envelope decode is tried directly, and a null from it becomes an empty
            // list.
            val data = root?.optJSONObject("data")?.optJSONArray("data")
                ?: root?.optJSONArray("data")
                ?: if (json.trimStart().startsWith("[")) JSONArray(json) else null
            if (data == null) {
                http.decodeEnvelopeList(TrendingToken::class.java, json).orEmpty()
            } else {
                buildList {
                    for (i in 0 until data.length()) {
                        parseTrendingTokenObject(data.optJSONObject(i))?.let(::add)
                    }
                }
            }
        } catch (_: Exception) {
            // Reached when parsing or the direct decode above throws. The decode is tried once
            // more under runCatching, so the method ends with an empty list rather than an
            // exception.
            runCatching {
                http.decodeEnvelopeList(TrendingToken::class.java, json) ?: emptyList()
            }.getOrDefault(emptyList())
        }
    }

    private fun parseTrendingTokenObject(obj: JSONObject?): TrendingToken? {
        if (obj == null) return null
        // symbol is required and entries without it are skipped. priceChange24h takes the first
        // present key of its three, even if that value is unreadable.
        val symbol = optStringFlexible(obj, "symbol") ?: return null
        return TrendingToken(
            symbol = symbol,
            name = optStringFlexible(obj, "name"),
            currentPrice = optDoubleFlexible(obj, "current_price", "currentPrice"),
            priceChange24h = optDoubleFlexible(obj, "price_change_24h", "priceChange24h", "price_change_percentage_24h"),
            tokenImg = optStringFlexible(obj, "token_img", "tokenImg"),
            marketCap = optStringFlexible(obj, "market_cap", "marketCap"),
            tokenAddress = optStringFlexible(obj, "token_address", "tokenAddress"),
        )
    }

    private fun parseWalletProfilePnl(json: String): WalletProfilePnl? {
        return try {
            val root = JSONObject(json)
            val data = root.optJSONObject("data") ?: root
            WalletProfilePnl(
                totalPnl = optDoubleFlexible(data, "total_pnl", "totalPnl"),
                pnlPercentage = optDoubleFlexible(data, "pnl_percentage", "pnlPercentage"),
                totalAssets = optDoubleFlexible(data, "total_assets", "totalAssets"),
                categories = parseWalletProfilePnLCategories(data.optJSONObject("categories")),
            )
        } catch (_: Exception) {
            null
        }
    }

    private fun parseWalletProfilePnLCategories(obj: JSONObject?): WalletProfilePnLCategories? {
        if (obj == null) return null
        // blueChips and midCaps are looked up in camelCase first, then snake_case, while
        // stablecoins and other have one key each; a missing category stays null.
        return WalletProfilePnLCategories(
            blueChips = parseWalletProfileCategoryPnL(obj.optJSONObject("blueChips") ?: obj.optJSONObject("blue_chips")),
            midCaps = parseWalletProfileCategoryPnL(obj.optJSONObject("midCaps") ?: obj.optJSONObject("mid_caps")),
            stablecoins = parseWalletProfileCategoryPnL(obj.optJSONObject("stablecoins")),
            other = parseWalletProfileCategoryPnL(obj.optJSONObject("other")),
        )
    }

    private fun parseWalletProfileCategoryPnL(obj: JSONObject?): WalletProfileCategoryPnL? {
        if (obj == null) return null
        val tokensArr = obj.optJSONArray("tokens")
        // Non-object token entries are dropped, and a missing tokens array becomes an empty list
        // rather than null.
        val tokens = tokensArr?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                val token = arr.optJSONObject(i) ?: return@mapNotNull null
                WalletProfileTokenPnL(
                    symbol = optStringFlexible(token, "symbol"),
                    name = optStringFlexible(token, "name"),
                    totalBalance = optDoubleFlexible(token, "total_balance", "totalBalance"),
                    priceToday = optDoubleFlexible(token, "price_today", "priceToday"),
                    pnl = optDoubleFlexible(token, "pnl"),
                )
            }
        }.orEmpty()
        return WalletProfileCategoryPnL(
            pnl = optDoubleFlexible(obj, "pnl"),
            pnlPercentage = optDoubleFlexible(obj, "pnl_percentage", "pnlPercentage"),
            tokens = tokens,
        )
    }

    // Tries manual parsing first, then a plain list, then an enveloped list.
    private fun parseRewardSnapshots(json: String): List<RewardSnapshot> {
        // Each stage runs only when the previous one yields nothing, so a valid but empty array
        // such as [] passes through all three stages and ends empty.
        val direct = parseRewardSnapshotsManual(json)
        if (direct.isNotEmpty()) return direct

        // Decoder failures are swallowed here so that the next stage still runs.
        val viaDecodeList = runCatching {
            http.decodeList(RewardSnapshot::class.java, json).orEmpty()
        }.getOrDefault(emptyList())
        if (viaDecodeList.isNotEmpty()) return viaDecodeList

        return runCatching {
            http.decodeEnvelopeList(RewardSnapshot::class.java, json).orEmpty()
        }.getOrDefault(emptyList())
    }

    private fun parseRewardSnapshotsManual(json: String): List<RewardSnapshot> {
        return try {
            // A bare array is read directly; otherwise the object's data array is used, and an
            // object without one gives an empty list.
            val array = if (json.trimStart().startsWith("[")) JSONArray(json)
            else JSONObject(json).optJSONArray("data")
            if (array == null) return emptyList()
            buildList {
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    // Rows need a date, so non-object rows and rows without one are skipped.
                    // nodeReward and stakeReward default to 0.0, while airdropReward stays null
                    // when absent.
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
            emptyList()
        }
    }

    private fun hasSocialLink(data: JSONObject, key: String): Boolean {
        // Same presence rule as linked in fetchAccountSocialConnections: a missing links object, a
        // missing key or JSON null means not linked, and any other value, whatever its type, means
        // linked.
        val socialObj = data.optJSONObject("social_links") ?: data.optJSONObject("socialLinks") ?: return false
        if (socialObj.isNull(key)) return false
        val value = socialObj.opt(key)
        return value != null && value !== JSONObject.NULL
    }

    /**
     * Backslashes are doubled before quotes are escaped. In the other order, the backslash added
     * before each quote would be doubled again, so a"b would become a\\"b instead of a\"b.
     */
    private fun String.escapeJson(): String = replace("\\", "\\\\").replace("\"", "\\\"")

    /**
     * Filled from org.json by fetchAccountSocialConnections rather than by a Moshi adapter, so it
     * carries no annotations; every flag defaults to false.
     */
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

    /**
     * As with the other JsonClass models, every property has a null default, so a missing key
     * decodes as null. The manual parser fills these same fields from either snake_case or
     * camelCase keys.
     */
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

    /**
     * Decoded only through the envelope path in fetchAssetStats, so only the annotated snake_case
     * key names are matched.
     */
    @JsonClass(generateAdapter = true)
    data class AssetStatsPayload(
        val agents: List<AssetStatsAgent>? = null,
        @Json(name = "trades_today") val tradesToday: Int? = null,
        @Json(name = "alerts_sent") val alertsSent: Int? = null,
        @Json(name = "active_agent_count") val activeAgentCount: Int? = null,
    )

    // ── DTOs ───────────────────────────────────────────────────────────────────

    @JsonClass(generateAdapter = true)
    data class ConsumerInfo(
        val address: String? = null,
        val username: String? = null,
        val email: String? = null,
        @Json(name = "display_name")          val displayName: String? = null,
        @Json(name = "photo_url")             val photoURL: String? = null,
        @Json(name = "login_streak")          val loginStreak: Int? = null,
        @Json(name = "consecutive_login_days") val consecutiveLoginDays: Int? = null,
        val level: Int? = null,
        val point: Int? = null,
        val xp: Int? = null,
        @Json(name = "is_premium")            val isPremium: Boolean? = null,
        @Json(name = "is_tier88_user")        val isTier88User: Boolean? = null,
        @Json(name = "is_staked")             val isStaked: Boolean? = null,
        @Json(name = "has_nodes")             val hasNodes: Boolean? = null,
        @Json(name = "is_leader")             val isLeader: Boolean? = null,
        @Json(name = "is_linkedin_linked")    val isLinkedInLinked: Boolean? = null,
        @Json(name = "is_google_linked")      val isGoogleLinked: Boolean? = null,
        @Json(name = "is_twitter_linked")     val isTwitterLinked: Boolean? = null,
        @Json(name = "is_discord_linked")     val isDiscordLinked: Boolean? = null,
        @Json(name = "is_telegram_linked")    val isTelegramLinked: Boolean? = null,
        @Json(name = "can_wallet_transfer")   val canWalletTransfer: Boolean? = null,
        @Json(name = "linkedin_badge")        val linkedinBadge: Boolean? = null,
        @Json(name = "node_badge")            val nodeBadge: Boolean? = null,
        @Json(name = "staking_badge")         val stakingBadge: Boolean? = null,
        @Json(name = "community_leader_badge") val communityLeaderBadge: Boolean? = null,
    )

    /**
     * The manual parse also accepts bare address strings in the addresses array, turning each into
     * an entry with only address set.
     */
    @JsonClass(generateAdapter = true)
    data class ConsumerPnl(
        @Json(name = "total_assets") val totalAssets: Double? = null,
        @Json(name = "total_pnl") val totalPnl: Double? = null,
        @Json(name = "pnl_percentage") val pnlPercentage: Double? = null,
        val addresses: List<PnlAddress>? = null
    )

    @JsonClass(generateAdapter = true)
    data class ConsumerScoreAssets(
        val age: Int? = null,
        @Json(name = "top_percentage") val topPercentage: Double? = null
    )

    @JsonClass(generateAdapter = true)
    data class ConsumerScoreFinancial(
        @Json(name = "net_worth") val netWorth: Double? = null,
        @Json(name = "total_pnl") val totalPnl: Double? = null,
        @Json(name = "pnl_percentage") val pnlPercentage: Double? = null
    )

    @JsonClass(generateAdapter = true)
    data class ConsumerScoreDetails(
        val assets: ConsumerScoreAssets? = null,
        val financial: ConsumerScoreFinancial? = null
    )

    /**
     * The envelope decode reads details only, while the manual parse also accepts score_details
     * and scoreDetails.
     */
    @JsonClass(generateAdapter = true)
    data class ConsumerScoreBundle(
        @Json(name = "total_score") val totalScore: Double? = null,
        val rank: Int? = null,
        @Json(name = "details") val scoreDetails: ConsumerScoreDetails? = null
    )

    /**
     * A plain class with zero defaults and no Moshi annotation, produced only by
     * parseDefiWalletAssets.
     */
    data class DefiWalletAssets(
        val totalWalletValue: Double = 0.0,
        val tokensValue: Double = 0.0,
        val tokensPercentage: Double = 0.0,
        val defiValue: Double = 0.0,
        val defiPercentage: Double = 0.0
    ) {
        // Every property is a val, so this single instance can be handed out from each failure
        // path without any caller being able to change it.
        companion object {
            // Shared all-zero instance
            val empty = DefiWalletAssets()
        }
    }

    @JsonClass(generateAdapter = true)
    data class MarsAgentDetail(
        val name: String? = null,
        val description: String? = null,
        val category: String? = null,
        @Json(name = "agent_image") val agentImage: String? = null,
        val status: String? = null,
        @Json(name = "subscribe_fee") val subscribeFee: Double? = null
    )

    /**
     * agentId has no default, so a Moshi decode of an entry without agent_id fails, which matches
     * the manual parse dropping entries without an id.
     */
    @JsonClass(generateAdapter = true)
    data class MarsAgentItem(
        @Json(name = "agent_id") val agentId: String,
        @Json(name = "audit_status") val auditStatus: String? = null,
        val status: String? = null,
        @Json(name = "agent_detail") val agentDetail: MarsAgentDetail? = null
    )

    /**
     * agentId and name are non-null; the manual parse fills name from the id when the name is
     * missing. tvl is text because the manual parse accepts it as either a number or a string.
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
     * address is required, and the manual parse drops object entries that lack it.
     */
    @JsonClass(generateAdapter = true)
    data class PnlAddress(
        val address: String,
        val type: String? = null,
        @Json(name = "total_assets") val totalAssets: Double? = null
    )

    @JsonClass(generateAdapter = true)
    data class RewardSnapshot(
        val date: String,
        val nodeReward: Double = 0.0,
        val stakeReward: Double = 0.0,
        val airdropReward: Double? = null
    )

    @JsonClass(generateAdapter = true)
    data class RiskScoreDetail(
        @Json(name = "risk_score") val riskScore: Double? = null
    )

    // Nested response models for wallet data: skills, social score details, subscription status,
    // token prices, trending tokens and user profiles.
    @JsonClass(generateAdapter = true)
    data class SocialScoreDetail(
        @Json(name = "social_percent") val socialPercent: Double? = null,
        @Json(name = "activity_percent") val activityPercent: Double? = null,
        @Json(name = "risk_score") val riskScore: Double? = null
    )

    @JsonClass(generateAdapter = true)
    data class Skill(
        val id: String? = null,
        val name: String? = null,
        val description: String? = null,
        val icon: String? = null,
        @Json(name = "agent_id") val agentId: String? = null,
        @Json(name = "usage_count") val usageCount: Int? = null
    )

    @JsonClass(generateAdapter = true)
    data class SubscriptionStatus(
        @Json(name = "is_active") val isActive: Boolean? = null
    )

    /**
     * Prices and the day change are held as strings, so any numeric conversion is left to the code
     * that reads this model.
     */
    @JsonClass(generateAdapter = true)
    data class TokenPriceResponse(
        @Json(name = "current_price") val currentPrice: String? = null,
        val prices: List<TokenPricePoint>? = null,
        @Json(name = "last_day_change") val lastDayChange: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class TokenPricePoint(
        @Json(name = "close_price") val closePrice: String? = null,
        @Json(name = "price_time") val priceTime: String? = null
    )

    /**
     * Every field is nullable, though the manual parse only emits tokens that have a symbol; the
     * envelope decode matches only price_change_24h for the 24 hour change.
     */
    @JsonClass(generateAdapter = true)
    data class TrendingToken(
        val symbol: String? = null,
        val name: String? = null,
        @Json(name = "current_price") val currentPrice: Double? = null,
        @Json(name = "price_change_24h") val priceChange24h: Double? = null,
        @Json(name = "token_img") val tokenImg: String? = null,
        @Json(name = "market_cap") val marketCap: String? = null,
        @Json(name = "token_address") val tokenAddress: String? = null
    )

    /**
     * Filled by the envelope fallback in fetchUserProfile, where photoURL is then replaced by the
     * resolved URL.
     */
    @JsonClass(generateAdapter = true)
    data class UserProfile(
        @Json(name = "display_name") val displayName: String? = null,
        @Json(name = "photo_url") val photoURL: String? = null
    )

    // Nested wallet profile PnL models used for the profile PnL responses.
    @JsonClass(generateAdapter = true)
    data class WalletProfilePnl(
        @Json(name = "total_pnl") val totalPnl: Double? = null,
        @Json(name = "pnl_percentage") val pnlPercentage: Double? = null,
        @Json(name = "total_assets") val totalAssets: Double? = null,
        val categories: WalletProfilePnLCategories? = null
    )

    /**
     * The annotated names are camelCase, so the envelope decode reads only blueChips and midCaps,
     * while the manual parse also accepts blue_chips and mid_caps.
     */
    @JsonClass(generateAdapter = true)
    data class WalletProfilePnLCategories(
        @Json(name = "blueChips") val blueChips: WalletProfileCategoryPnL? = null,
        @Json(name = "midCaps") val midCaps: WalletProfileCategoryPnL? = null,
        val stablecoins: WalletProfileCategoryPnL? = null,
        val other: WalletProfileCategoryPnL? = null
    )

    /**
     * tokens is null when the envelope decode finds no tokens array, but an empty list when the
     * manual parse builds this object.
     */
    @JsonClass(generateAdapter = true)
    data class WalletProfileCategoryPnL(
        val pnl: Double? = null,
        @Json(name = "pnl_percentage") val pnlPercentage: Double? = null,
        val tokens: List<WalletProfileTokenPnL>? = null
    )

    @JsonClass(generateAdapter = true)
    data class WalletProfileTokenPnL(
        val symbol: String? = null,
        val name: String? = null,
        @Json(name = "total_balance") val totalBalance: Double? = null,
        @Json(name = "price_today") val priceToday: Double? = null,
        val pnl: Double? = null
    )
}
