package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WalletApi @Inject constructor(private val http: HttpClient) {

    /**
     * No address is passed here. The user is picked by the bearer token, and user_type is always
     * consumer.
     */
    suspend fun fetchSocialScoreDetail(token: String): SocialScoreDetail? {
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/wallet-profile-v2/social-score/",
            query = mapOf("user_type" to "consumer"), bearerToken = token)
        return http.decodeEnvelope<SocialScoreDetail>(resp)
    }

    /**
     * No token is sent, so only the address in the path selects the wallet.
     */
    suspend fun fetchActivityScoreDetail(address: String): ActivityScoreDetail? {
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/wallet-profile-v2/activity-score/" + address,
            bearerToken = null)
        return http.decodeEnvelope<ActivityScoreDetail>(resp)
    }

    suspend fun fetchRiskScoreDetail(address: String): RiskScoreDetail? {
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/wallet-profile-v2/risk-score/" + address,
            bearerToken = null)
        return http.decodeEnvelope<RiskScoreDetail>(resp)
    }

    /** GET /wallets/ai-agent/create-agent/tools/ */
    suspend fun fetchSkills(): List<Skill> {
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/create-agent/tools/", bearerToken = null)
        // A failed or null decode becomes an empty list, so callers cannot tell an error from
        // having no skills.
        return http.decodeEnvelopeList<Skill>(resp) ?: emptyList()
    }

    /** GET /wallets/ai-agent/asset-stats/{address}/?assetType=real */
    suspend fun fetchAssetStats(address: String, token: String?, assetType: String = "real"): AssetStatsPayload? {
        // The address sits between slashes, and assetType goes in the query.
        val path = "/wallets/ai-agent/asset-stats/" + address + "/"
        val query = mapOf("assetType" to assetType)
        val resp = http.get(AppConfig.walletProfileAPI, path, query, token)
        return http.decodeEnvelope<AssetStatsPayload>(resp)
    }

    /** Raw response body. */
    suspend fun fetchAssetStatsRaw(address: String, token: String?, assetType: String = "real"): String {
        val path = "/wallets/ai-agent/asset-stats/" + address + "/"
        return http.get(AppConfig.walletProfileAPI, path, mapOf("assetType" to assetType), token)
    }

    suspend fun addFavorite(agentId: String, token: String) {
        // agentId is escaped because it sits inside a JSON string literal. A quote or backslash
        // left raw would end the string early and break the body.
        http.post(AppConfig.walletProfileAPI + "/wallets/ai-agent/favorite/add/",
            "{\"agentId\":\"${agentId.escapeJson()}\"}", token)
    }

    suspend fun removeFavorite(agentId: String, token: String) {
        http.post(AppConfig.walletProfileAPI + "/wallets/ai-agent/favorite/remove/",
            "{\"agentId\":\"${agentId.escapeJson()}\"}", token)
    }

    suspend fun fetchSubscriptionStatus(agentId: String, token: String): SubscriptionStatus? {
        val resp = http.get(AppConfig.walletProfileAPI,
            "/wallets/ai-agent/subscriptions/" + agentId + "/me/",
            bearerToken = token)
        return http.decodeEnvelope<SubscriptionStatus>(resp)
    }

    /**
     * GET /wallets/consumer-v2/info/
     *
     * Parses the response manually first and falls back to the envelope decode.
     */
    suspend fun fetchConsumerInfo(token: String): ConsumerInfo? {
        val resp = http.get(AppConfig.walletProfileAPI, "/wallets/consumer-v2/info/", bearerToken = token)
        // Try the manual parse first.
        parseConsumerInfo(resp)?.let { return it }
        // Fall back to the envelope decode.
        return http.decodeEnvelope<ConsumerInfo>(resp)
    }
}
