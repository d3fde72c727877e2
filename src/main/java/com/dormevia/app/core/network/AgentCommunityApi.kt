/*
 * Fetches community agent rankings and a live feed of user-created agents and trades from the
 * wallet-profile service, as Moshi-decoded snapshots. Each of the three suspend calls builds a GET
 * through the injected HttpClient, unwraps the envelope into one of the nested data classes, and
 * substitutes a default-constructed instance when decodeEnvelope yields null. Callers therefore
 * get empty lists and zero totals rather than null. The calls share no mutable state and need no
 * call order.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Community leaderboards + live trades.
 *
 * Uses the **wallet-profile** base:
 *   - GET /wallets/custom-trade-agent/leaderboard/ (page/pageSize/period/address) → `data`
 *   - GET /wallets/custom-trade-agent/competition/ (page/pageSize/baselineAt/address) → `data`
 *   - GET /wallets/custom-trade-agent/user-created-agents/ (live trades) → `data`
 *
 * All unwrap the response envelope; `user-created-agents` also takes a token.
 */
@Singleton
class AgentCommunityApi @Inject constructor(
    private val http: HttpClient,
) {

    /**
     * One sample in an agent's profit-rate series; profitRate stays a decimal string, defaulting
     * to "0" when absent.
     */
    @JsonClass(generateAdapter = true)
    data class HistoryPoint(
        val snapshotAt: String = "",
        val profitRate: String = "0",
        val isLive: Boolean? = null,
    )

    /**
     * A named agent's series of history points, as carried in the top-five profit-rate history.
     */
    @JsonClass(generateAdapter = true)
    data class ProfitHistory(
        val agentId: String = "",
        val displayName: String = "",
        val points: List<HistoryPoint> = emptyList(),
    )

    /**
     * A leaderboard row; monetary and rate figures are kept as strings, so any arithmetic needs
     * parsing first, while nullable fields distinguish absent from zero.
     */
    @JsonClass(generateAdapter = true)
    data class LeaderboardItem(
        val rank: Int = 0,
        val rankChange: Int? = null,
        val agentId: String = "",
        val displayName: String = "",
        val creator: String = "",
        val category: String = "",
        val status: String = "",
        val investorCount: Int = 0,
        val totalDepositedUsd: String = "0",
        val totalWithdrawnUsd: String = "0",
        val totalValueUsd: String = "0",
        val totalProfitUsd: String = "0",
        val profitRate: String = "0",
        val tradeCount: Int = 0,
        val icon: String? = null,
        val favorited: Boolean? = null,
        val rewardBluai: Double? = null,
        val realNetFundUsd: String? = null,
    )

    /**
     * One leaderboard page; the defaults page 1 and pageSize 10 match what the request methods
     * send when the server omits them.
     */
    @JsonClass(generateAdapter = true)
    data class LeaderboardData(
        val total: Int = 0,
        val page: Int = 1,
        val pageSize: Int = 10,
        val items: List<LeaderboardItem> = emptyList(),
        val myAgents: List<LeaderboardItem> = emptyList(),
        val top5ProfitRateHistory: List<ProfitHistory> = emptyList(),
    )

    /**
     * One executed swap shown in the live feed, with amounts and price left as strings.
     */
    @JsonClass(generateAdapter = true)
    data class CommunityTrade(
        val id: String = "",
        val agentId: String = "",
        val agentDisplayName: String = "",
        val side: String = "",
        val tokenInSymbol: String = "",
        val tokenOutSymbol: String = "",
        val amountIn: String = "",
        val amountOut: String = "",
        val price: String = "",
        val createdAt: String = "",
    )

    /**
     * An agent created by a user, as listed in the live feed along with its audit status.
     */
    @JsonClass(generateAdapter = true)
    data class CreatedAgent(
        val agentId: String = "",
        val displayName: String = "",
        val description: String = "",
        val category: String = "",
        val auditStatus: String = "",
        val createdAt: String = "",
        val icon: String? = null,
    )

    /**
     * Live-feed payload that keeps real and virtual trades in separate lists.
     */
    @JsonClass(generateAdapter = true)
    data class LiveData(
        val total: Int = 0,
        val agents: List<CreatedAgent> = emptyList(),
        val realTrades: List<CommunityTrade> = emptyList(),
        val virtualTrades: List<CommunityTrade> = emptyList(),
    )

    /**
     * Page size is always 10; address joins the query only when non-blank, so passing "" or null
     * yields just page, pageSize and period, e.g. page=2, pageSize=10, period as given.
     */
    suspend fun leaderboard(page: Int, period: String, address: String?) =
        http.decodeEnvelope(
            LeaderboardData::class.java,
            http.get(
                AppConfig.walletProfileAPI, "/wallets/custom-trade-agent/leaderboard/",
                mutableMapOf<String, String?>(
                    "page" to page.toString(), "pageSize" to "10", "period" to period,
                ).apply { if (!address.isNullOrBlank()) this["address"] = address },
            ),
        ) ?: LeaderboardData()

    /**
     * Mirrors leaderboard but sends the fixed competition baseline instead of a period, so results
     * for a page depend only on page and address.
     */
    suspend fun competition(page: Int, address: String?) =
        http.decodeEnvelope(
            LeaderboardData::class.java,
            http.get(
                AppConfig.walletProfileAPI, "/wallets/custom-trade-agent/competition/",
                mutableMapOf<String, String?>(
                    "page" to page.toString(), "pageSize" to "10", "baselineAt" to COMPETITION_BASELINE,
                ).apply { if (!address.isNullOrBlank()) this["address"] = address },
            ),
        ) ?: LeaderboardData()

    /**
     * Sends no query parameters; the token goes to HttpClient.get, and a null decode becomes
     * LiveData with total 0.
     */
    suspend fun live(token: String?) =
        http.decodeEnvelope(
            LiveData::class.java,
            http.get(AppConfig.walletProfileAPI, "/wallets/custom-trade-agent/user-created-agents/", token = token),
        ) ?: LiveData()

    /**
     * Private, so every competition() call sends the same baseline and callers cannot vary it.
     */
    companion object {
        /** Fixed `baselineAt` sent with competition queries. */
        private const val COMPETITION_BASELINE = "2026-08-01T00:00:00.000Z"
    }
}
