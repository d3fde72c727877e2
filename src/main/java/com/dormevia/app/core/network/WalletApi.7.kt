package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Singleton

@Singleton
class WalletApi {

    /**
     * Every field is nullable with a null default, so a response missing any key still parses and
     * callers must handle null.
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
     * The wire key is "details" while the property is scoreDetails, so renaming the property
     * leaves the JSON key unchanged.
     */
    @JsonClass(generateAdapter = true)
    data class ConsumerScoreBundle(
        @Json(name = "total_score") val totalScore: Double? = null,
        val rank: Int? = null,
        @Json(name = "details") val scoreDetails: ConsumerScoreDetails? = null
    )

    /**
     * Unlike its neighbours, this class has no Moshi adapter annotation and uses non-null 0.0
     * defaults, so absent values read as zero rather than null.
     */
    data class DefiWalletAssets(
        val totalWalletValue: Double = 0.0,
        val tokensValue: Double = 0.0,
        val tokensPercentage: Double = 0.0,
        val defiValue: Double = 0.0,
        val defiPercentage: Double = 0.0
    ) {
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
}
