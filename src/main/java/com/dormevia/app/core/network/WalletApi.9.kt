package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Singleton

// Nested response models for wallet data: skills, social score details, subscription status,
// token prices, trending tokens and user profiles.
@Singleton
class WalletApi {
    /**
     * Every field here and in the sibling models is nullable with a null default, so an absent key
     * decodes to null instead of failing the whole response.
     */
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

    /**
     * A null isActive means the key was absent, which callers must handle apart from false.
     */
    @JsonClass(generateAdapter = true)
    data class SubscriptionStatus(
        @Json(name = "is_active") val isActive: Boolean? = null
    )

    /**
     * Prices and the daily change arrive as strings and are left unparsed here.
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
     * Unlike TokenPriceResponse, current_price here decodes as Double, while marketCap stays a
     * string.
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

    @JsonClass(generateAdapter = true)
    data class UserProfile(
        @Json(name = "display_name") val displayName: String? = null,
        @Json(name = "photo_url") val photoURL: String? = null
    )

}
