package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@Singleton
class WalletApi @Inject constructor(private val http: HttpClient) {

    suspend fun fetchAccountSocialConnections(token: String): AccountSocialConnections {
        val url = "${AppConfig.walletAPI}/auth/sign-in/"
        // The token is escaped before it goes into the JSON, and auto_signup is false so a sign-in
        // request never creates an account.
        val body = """{"token":"${token.escapeJson()}","user_type":"consumer","auto_signup":false}"""
        val root = JSONObject(http.post(url, body))
        // Accepts a payload wrapped in "data", wrapped in "result", or unwrapped, in that order.
        val data = root.optJSONObject("data") ?: root.optJSONObject("result") ?: root
        val userObject = data.optJSONObject("user") ?: data
        val socialLinks = userObject.optJSONObject("social_links")
            ?: userObject.optJSONObject("socialLinks")
            ?: data.optJSONObject("social_links")
            ?: data.optJSONObject("socialLinks")

        // A platform counts as linked only when its key is present and not JSON null; a missing
        // social_links object makes every platform false.
        fun linked(key: String): Boolean = socialLinks?.let { !it.isNull(key) && it.opt(key) != null } == true
        fun socialEmail(key: String): String? = socialLinks?.optJSONObject(key)?.optStringFlexible("email")

        return AccountSocialConnections(
            googleConnected = linked("google"),
            twitterConnected = linked("twitter"),
            telegramConnected = linked("telegram"),
            discordConnected = linked("discord"),
            linkedinConnected = linked("linkedin"),
            email = userObject.optStringFlexible("email") ?: data.optStringFlexible("email")
                ?: socialEmail("google") ?: socialEmail("twitter") ?: socialEmail("telegram") ?: socialEmail("discord")
        )
    }

    suspend fun fetchWalletProfilePnl(address: String, period: String): WalletProfilePnl? {
        val json = http.get(
            base = AppConfig.walletProfileAPI,
            endpoint = "/wallets/wallet-profile-v2/pnl/$address",
            query = mapOf("period" to period),
            authorizationToken = null,
            allowCachedFallback = false
        )
        // The hand parser runs first, and the generic envelope decoding is used only when it
        // returns null.
        return parseWalletProfilePnl(json) ?: http.decodeEnvelope(WalletProfilePnl::class.java, json)
    }

    suspend fun fetchRewardSnapshots(address: String): List<RewardSnapshot> {
        // The address is lowercased for this path and for the defi path, but not for pnl.
        val json = http.get(
            base = AppConfig.walletProfileAPI,
            endpoint = "/wallets/reward-snapshots/${address.lowercase()}",
            authorizationToken = null,
            allowCachedFallback = false
        )
        return parseRewardSnapshots(json)
    }

    suspend fun fetchTrendingTokens(limit: Int = 10): List<TrendingToken> {
        val json = http.get(
            base = AppConfig.walletProfileAPI,
            endpoint = "/wallets/tokens/",
            query = mapOf("page" to "1", "limit" to limit.toString(), "sort_by" to "current_price"),
            authorizationToken = null,
            allowCachedFallback = false
        )
        return parseTrendingTokens(json)
    }

    suspend fun fetchDefiWalletAssets(address: String, token: String): DefiWalletAssets {
        val json = http.get(
            base = AppConfig.walletProfileAPI,
            endpoint = "/wallets/assets/defi/${address.lowercase()}/",
            authorizationToken = token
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

    private fun jsonString(value: String): String {
        // Backslashes must be escaped before quotes, or the backslashes added for quotes would be
        // doubled. For example, a"b becomes "a\"b".
        return "\"${value.replace("\\", "\\\\").replace("\"", "\\\"")}\""
    }

    private fun parseDefiWalletAssets(json: String): DefiWalletAssets = try {
        val root = JSONObject(json)
        // A status of error or failed, in any case, yields Empty instead of a zero-filled result.
        if (root.optString("status").lowercase() in setOf("error", "failed")) return DefiWalletAssets.Empty
        val payload = root.optJSONObject("data") ?: root
        val walletAllocation = payload.optJSONObject("walletAllocation")
            ?: payload.optJSONObject("wallet_allocation")
        val token = walletAllocation?.optJSONObject("token")
        val defi = walletAllocation?.optJSONObject("defi")
        // A zero value under walletAllocation falls through to the flat keys. The last key has no
        // positive check, so the result may still be zero or below.
        val tokenTotalValue = parseDefiWalletAssetsDouble(payload, "value", token).takeIf { it > 0 }
            ?: parseDefiWalletAssetsDouble(payload, "totalTokenValue").takeIf { it > 0 }
            ?: parseDefiWalletAssetsDouble(payload, "total_token_value")
        val defiTotalValue = parseDefiWalletAssetsDouble(payload, "value", defi).takeIf { it > 0 }
            ?: parseDefiWalletAssetsDouble(payload, "totalDefiValue").takeIf { it > 0 }
            ?: parseDefiWalletAssetsDouble(payload, "total_defi_value")
        val tokenPercentage = parseDefiWalletAssetsDouble(payload, "percentage", token)
        val defiPercentage = parseDefiWalletAssetsDouble(payload, "percentage", defi)
        val explicitTotalWalletValue = parseDefiWalletAssetsDouble(payload, "totalWalletValue").takeIf { it > 0 }
            ?: parseDefiWalletAssetsDouble(payload, "total_wallet_value").takeIf { it > 0 }
        // An explicit total of zero or less is ignored. With token 300 and defi 100 and no total,
        // the wallet total is 400.
        val totalWalletValue = explicitTotalWalletValue ?: (tokenTotalValue + defiTotalValue)

        DefiWalletAssets(
            totalWalletValue = totalWalletValue,
            tokenTotalValue = tokenTotalValue,
            tokenPercentage = when {
                // A positive percentage from the response wins over the computed share. With token
                // 300 out of 400, the computed share is 75.
                tokenPercentage > 0 -> tokenPercentage
                // The check for a positive total guards the division, so an empty wallet gets 0
                // rather than NaN.
                totalWalletValue > 0 -> (tokenTotalValue / totalWalletValue) * 100
                else -> 0.0
            },
            defiTotalValue = defiTotalValue,
            defiPercentage = when {
                defiPercentage > 0 -> defiPercentage
                totalWalletValue > 0 -> (defiTotalValue / totalWalletValue) * 100
                else -> 0.0
            }
        )
    } catch (e: Exception) {
        // Any parse failure, including a body that is not JSON, also yields Empty.
        DefiWalletAssets.Empty
    }
}
