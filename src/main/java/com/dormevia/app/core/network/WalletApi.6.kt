package com.dormevia.app.core.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import javax.inject.Singleton

/**
 * Wallet API. ConsumerInfo carries a wallet consumer's profile, login,
 * membership and badge fields.
 */
@Singleton
class WalletApi {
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

}
