package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Singleton

// Nested wallet profile PnL models used for the profile PnL responses.
@Singleton
class WalletApi {
    /**
     * Every field defaults to null, so the generated adapter decodes a response with any key
     * missing instead of throwing.
     */
    @JsonClass(generateAdapter = true)
    data class WalletProfilePnl(
        @Json(name = "total_pnl") val totalPnl: Double? = null,
        @Json(name = "pnl_percentage") val pnlPercentage: Double? = null,
        @Json(name = "total_assets") val totalAssets: Double? = null,
        val categories: WalletProfilePnLCategories? = null
    )

    @JsonClass(generateAdapter = true)
    data class WalletProfilePnLCategories(
        @Json(name = "blueChips") val blueChips: WalletProfileCategoryPnL? = null,
        @Json(name = "midCaps") val midCaps: WalletProfileCategoryPnL? = null,
        val stablecoins: WalletProfileCategoryPnL? = null,
        val other: WalletProfileCategoryPnL? = null
    )

    /**
     * An absent tokens key stays null, not empty.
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
