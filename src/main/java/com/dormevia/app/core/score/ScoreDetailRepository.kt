/*
 * Fetches social, activity and risk score details from the wallet profile service and returns
 * whatever ScoreDetailParser builds from each raw response, which may be null.
 */
package com.dormevia.app.core.score

import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.core.network.HttpClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ScoreDetailRepository @Inject constructor(
    private val http: HttpClient
) {
    suspend fun fetchSocialDetail(token: String?): SocialScoreDetailModel? {
        // Social is the only request sent as a POST with the caller's token, and its body is an
        // empty JSON object.
        val url = "${AppConfig.walletProfileAPI}/wallets/wallet-profile-v2/social-score/?user_type=consumer"
        val json = http.post(url, "{}", token)
        return ScoreDetailParser.parseSocial(json)
    }

    suspend fun fetchActivityDetail(address: String?): ActivityScoreDetailModel? {
        // Activity and risk details are looked up by address in the path and are sent without a
        // token.
        val json = http.get(
            AppConfig.walletProfileAPI,
            "/wallets/wallet-profile-v2/activity-score/$address",
            token = null,
        )
        return ScoreDetailParser.parseActivity(json)
    }

    suspend fun fetchRiskDetail(address: String?): RiskScoreDetailModel? {
        val json = http.get(
            AppConfig.walletProfileAPI,
            "/wallets/wallet-profile-v2/risk-score/$address",
            token = null,
        )
        return ScoreDetailParser.parseRisk(json)
    }
}
