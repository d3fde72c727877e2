package com.dormevia.app.core.network

import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

// JSON parsing helpers that turn agent, wallet profile, consumer and trending token payloads
// into their models.
@Singleton
class WalletApi @Inject constructor(private val http: HttpClient) {

    // Reads a numeric value from obj, falling back to payload; strings may contain thousands separators.
    private fun parseDefiWalletAssets(
        payload: JSONObject,
        key: String,
        obj: JSONObject? = payload,
    ): Double {
        // Only a null obj or a missing key falls back to payload. An explicit JSON null in obj is
        // JSONObject.NULL, not Kotlin null, so it does not fall back and yields 0.0 below. Strings
        // lose commas first, so "1,234.5" becomes 1234.5; anything unparseable becomes 0.0, never
        // null.
        val value = obj?.opt(key) ?: payload.opt(key)
        return when (value) {
            is Number -> value.toDouble()
            is String -> value.replace(",", "").toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
    }

    private fun parseParticipantAgentList(json: String): List<ParticipantAgent> {
        return try {
            val root = JSONObject(json)
            val data = root.optJSONArray("data") ?: if (json.trimStart().startsWith("[")) JSONArray(json) else null
            if (data == null) {
                emptyList()
            } else {
                buildList {
                    for (i in 0 until data.length()) {
                        // Non-object entries and agents without any id are dropped, so the result
                        // can be shorter than the array.
                        parseParticipantAgentObject(data.optJSONObject(i))?.let(::add)
                    }
                }
            }
        } catch (_: Exception) {
            // Any failure in the manual parse, including malformed JSON, ends up here. If the
            // envelope decoder also throws or returns null, the caller gets an empty list rather
            // than an error.
            runCatching {
                http.decodeEnvelopeList(ParticipantAgent::class.java, json) ?: emptyList()
            }.getOrDefault(emptyList())
        }
    }

    private fun parseMarsAgentList(json: String): List<MarsAgentItem> {
        return try {
            val root = JSONObject(json)
            val data = root.optJSONArray("data") ?: if (json.trimStart().startsWith("[")) JSONArray(json) else null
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
        // The id is required; an entry without agent_id, agentId or id is discarded. name falls
        // back to this id.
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

    /**
     * tvl is kept as text. A number like 1500 becomes "1500"; a blank string becomes null.
     */
    private fun optTvlFlexible(obj: JSONObject): String? {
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
        // agent_detail is used only when it is a JSON object; otherwise detail stays null.
        val detailObj = obj.optJSONObject("agent_detail") ?: obj.optJSONObject("agentDetail")
        val detail = detailObj?.let {
            MarsAgentDetail(
                name = optStringFlexible(it, "name"),
                description = optStringFlexible(it, "description"),
                category = optStringFlexible(it, "category"),
                icon = optStringFlexible(it, "agent_image", "agentImage"),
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
                // Unlike the typed readers, a blank or whitespace-only value falls through to the
                // next alias. Numbers come back in their string form.
                obj.optString(key).trim().takeIf { it.isNotEmpty() }?.let { return it }
            }
        }
        return null
    }

    private fun optBooleanFlexible(obj: JSONObject, vararg keys: String): Boolean? {
        for (key in keys) {
            // The first key that is present and non-null decides the result, even when its value
            // can't be read. A later alias is not tried in that case; the same holds for the
            // double and int readers.
            if (!obj.has(key) || obj.isNull(key)) continue
            // A number counts as true only when its integer part is non-zero, so 0.5 is false. Any
            // string other than "true" (any case) or "1" is false, not null; objects and arrays
            // give null.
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
            // Commas are removed before parsing, so "12,500.75" reads as 12500.75.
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
            // Numbers are truncated, so 3.9 becomes 3. Strings must be plain integers: "3.0" and
            // "1,000" both give null, because commas are not stripped here as they are for
            // doubles.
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
            // Fields are read from the data object when present, and from the root otherwise.
            val data = obj.optJSONObject("data") ?: obj
            val addrArr = data.optJSONArray("addresses")
            // addresses stays null when the key is absent, but is an empty list when the array is
            // empty.
            val addresses = addrArr?.let { arr ->
                (0 until arr.length()).mapNotNull { i ->
                    val item = arr.opt(i)
                    // An address entry may be a bare string or an object. Objects without an
                    // address, and any other type, are dropped.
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
            // A body that isn't a JSON object gives null rather than a partial model.
            null
        }
    }

    private fun parseConsumerInfo(json: String): ConsumerInfo? {
        return try {
            // When there is no data object, the body itself is treated as the profile.
            val obj = JSONObject(json).optJSONObject("data") ?: JSONObject(json)
            ConsumerInfo(
                walletAddress = optStringFlexible(obj, "address", "wallet_address", "walletAddress")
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
            // The three detail keys are tried in order, and the first one that is an object wins.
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
                details = details?.let {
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
            val root = JSONObject(json)
            // A nested data.data array is tried before a top-level data array.
            val data = root.optJSONObject("data")?.optJSONArray("data")
                ?: root.optJSONArray("data")
                ?: if (json.trimStart().startsWith("[")) JSONArray(json) else null
            if (data == null) {
                // No array was found, so the whole body is handed to the envelope decoder. A throw
                // here is caught and retried once below.
                http.decodeEnvelopeList(TrendingToken::class.java, json).orEmpty()
            } else {
                buildList {
                    for (i in 0 until data.length()) {
                        parseTrendingTokenObject(data.optJSONObject(i))?.let(::add)
                    }
                }
            }
        } catch (_: Exception) {
            runCatching {
                http.decodeEnvelopeList(TrendingToken::class.java, json) ?: emptyList()
            }.getOrDefault(emptyList())
        }
    }

    private fun parseTrendingTokenObject(obj: JSONObject?): TrendingToken? {
        if (obj == null) return null
        // Tokens without a non-blank symbol are skipped.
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
        return WalletProfilePnLCategories(
            blueChips = parseWalletProfileCategoryPnL(obj.optJSONObject("blueChips") ?: obj.optJSONObject("blue_chips")),
            midCaps = parseWalletProfileCategoryPnL(obj.optJSONObject("midCaps") ?: obj.optJSONObject("mid_caps")),
            stablecoins = parseWalletProfileCategoryPnL(obj.optJSONObject("stablecoins")),
            other = parseWalletProfileCategoryPnL(obj.optJSONObject("other")),
        )
    }

    private fun parseWalletProfileCategoryPnL(obj: JSONObject?): WalletProfileCategoryPnL? {
        if (obj == null) return null
        // A missing tokens array gives an empty list, not null. Non-object entries are skipped.
        val tokensArr = obj.optJSONArray("tokens")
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

}
