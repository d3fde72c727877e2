package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class WalletApi @Inject constructor(
    private val http: HttpClient
) {
    suspend fun fetchConsumerPnl(period: String?, token: String?): ConsumerPnl? {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/consumer-v2/total-assets/", mapOf("period" to period), token)
        // The dedicated parser is tried first; envelope decoding runs only when it returns null.
        return parseConsumerPnl(body) ?: http.decodeEnvelope(ConsumerPnl::class.java, body)
    }

    suspend fun fetchUserAgents(address: String?, token: String?): List<ParticipantAgent> {
        // Skips the HTTP cache so the user's own agent list is always fetched fresh.
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/user-agents/$address", token = token, bypassCache = true)
        return parseParticipantAgentList(body)
    }

    suspend fun fetchUserCreatedAgents(address: String?, token: String?): List<MarsAgentItem> {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/create-agent/user/$address/", token = token)
        return parseMarsAgentList(body)
    }

    suspend fun fetchExploreStatistics(token: String?): List<ParticipantAgent> {
        return try {
            // A blank token counts as anonymous and uses the public request with the shorter
            // 12-second cache.
            if (!token.isNullOrBlank()) {
                fetchExploreStatisticsAuthenticated(token)
            } else {
                fetchExploreStatisticsPublic()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (e: Exception) {
            // Any other failure, whether network or parsing, yields an empty list, so callers
            // cannot tell an error from no agents.
            emptyList()
        }
    }

    private suspend fun fetchExploreStatisticsAuthenticated(token: String): List<ParticipantAgent> {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/statistics/v2/", token = token, cacheTtlSeconds = 30L)
        return parseParticipantAgentList(body)
    }

    private suspend fun fetchExploreStatisticsPublic(): List<ParticipantAgent> {
        val body = http.get(AppConfig.walletProfileAPI, "/wallets/ai-agent/statistics/v2/", token = null, cacheTtlSeconds = 12L)
        return parseParticipantAgentList(body)
    }

    suspend fun fetchUserProfile(wallet: String?, token: String?): UserProfile? {
        val url = AppConfig.walletProfileAPI + "/wallets/get_info/"
        val body = """{"wallet":"$wallet"}"""
        val response = http.post(url, body, token)
        val parsed = WalletProfileScores.parseUserProfile(response)
        // Only the envelope fallback passes photoURL through resolveMediaURL here.
        return parsed ?: http.decodeEnvelope(UserProfile::class.java, response)?.let {
            it.copy(photoURL = WalletProfileScores.resolveMediaURL(it.photoURL))
        }
    }

    suspend fun fetchConsumerScore(token: String?): ConsumerScoreBundle? {
        val url = AppConfig.walletProfileAPI + "/wallets/user-score/"
        val response = http.post(url, "{}", token)
        return parseConsumerScore(response) ?: http.decodeEnvelope(ConsumerScoreBundle::class.java, response)
    }

}
