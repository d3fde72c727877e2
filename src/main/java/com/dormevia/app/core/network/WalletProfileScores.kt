/*
 * Turns a profile JSON body into WalletApi.UserProfile, reading the "data" object or else the
 * root. For each field it takes the first non-blank value among several key spellings. The photo
 * value then goes through resolveMediaURL, which builds absolute URLs from the origin of
 * AppConfig.walletProfileAPI.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import java.net.URI
import org.json.JSONObject

/**
 * 프로필 응답 파싱 + 미디어 URL 구성.
 */
object WalletProfileScores {

    fun resolveMediaURL(raw: String?): String? {
        val trimmed = raw?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return trimmed
        if (trimmed.startsWith("//")) return "https:$trimmed"
        val origin = mediaOrigin()
        // Both "/a.png" and "a.png" become origin + "/a.png".
        val prefix = if (trimmed.startsWith("/")) origin else "$origin/"
        return "$prefix$trimmed"
    }

    fun parseUserProfile(json: String): WalletApi.UserProfile? {
        return try {
            val root = JSONObject(json)
            val payload = root.optJSONObject("data") ?: root
            val photoRaw = optStringFlexible(payload, "photo_url", "photoURL", "img_url", "avatar", "profile_image")
            val name = optStringFlexible(payload, "display_name", "displayName", "username")
            WalletApi.UserProfile(
                name,
                resolveMediaURL(photoRaw),
            )
        } catch (_: Exception) {
            // Malformed JSON or a bad config URI gives null instead of throwing.
            null
        }
    }

    private fun mediaOrigin(): String {
        val uri = URI(AppConfig.walletProfileAPI)
        // URI.port is -1 when no port is given, so it is left out.
        val port = if (uri.port > 0) ":${uri.port}" else ""
        return "${uri.scheme}://${uri.host}$port"
    }

    private fun optStringFlexible(obj: JSONObject, vararg keys: String): String? {
        for (key in keys) {
            val v = obj.optString(key).trim()
            // A missing key gives an empty string, and the literal text "null" is skipped as
            // absent.
            if (v.isNotEmpty() && v != "null") return v
        }
        return null
    }
}
