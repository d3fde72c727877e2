/*
 * Calls the wallet-profile service through the shared HttpClient to register or remove a device
 * push token, report push permission, page through notifications and mark them read. Every request
 * goes to AppConfig.walletProfileAPI with the caller's token handed to the client, and the write
 * calls send a small JSON body and ignore any response. fetchNotifications turns its filters into
 * query parameters and passes the raw body to parseList, which calls parseItem for each element;
 * both read keys through optFlexibleString, so snake_case and camelCase responses parse alike.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

@Singleton
class NotificationApi @Inject constructor(
    private val http: HttpClient
) {
    /**
     * Only id is required; other fields are null when the key is missing, blank or the literal
     * text null, and read stays null when absent, which the unread fallback counts as unread.
     */
    data class NotificationItem(
        val id: String,
        val type: String? = null,
        val level: String? = null,
        val category: String? = null,
        val title: String? = null,
        val body: String? = null,
        val deepLink: String? = null,
        val agentId: String? = null,
        val competitionId: String? = null,
        val createdAt: String? = null,
        val read: Boolean? = null
    )

    data class NotificationList(
        val unreadCount: Int,
        val nextCursor: String? = null,
        val items: List<NotificationItem>
    )

    /**
     * The token argument goes to the client on its own, while fcmToken is sent in the body as
     * fcm_token.
     */
    suspend fun upsertPushToken(
        token: String,
        fcmToken: String,
        platform: String,
        bundleId: String,
        appVersion: String,
        buildNumber: String,
        permission: String,
        locale: String,
        timezone: String,
        installationId: String
    ) {
        val payload = JSONObject().apply {
            put("fcm_token", fcmToken)
            put("platform", platform)
            put("bundle_id", bundleId)
            put("app_version", appVersion)
            put("build_number", buildNumber)
            put("permission", permission)
            put("locale", locale)
            put("timezone", timezone)
            put("installation_id", installationId)
        }

        http.put(AppConfig.walletProfileAPI, "/wallets/devices/push-token/", emptyMap(), payload.toString(), token)
    }

    /**
     * Uses the same path as upsertPushToken, but with DELETE and a body holding only fcm_token.
     */
    suspend fun unbindPushToken(token: String, fcmToken: String) {
        val payload = JSONObject().apply {
            put("fcm_token", fcmToken)
        }
        http.delete(AppConfig.walletProfileAPI, "/wallets/devices/push-token/", emptyMap(), payload.toString(), token)
    }

    suspend fun reportPushPermission(
        token: String,
        fcmToken: String,
        permission: String
    ) {
        val payload = JSONObject().apply {
            put("fcm_token", fcmToken)
            put("permission", permission)
        }
        http.put(AppConfig.walletProfileAPI, "/wallets/devices/push-permission/", emptyMap(), payload.toString(), token)
    }

    suspend fun fetchNotifications(
        token: String,
        cursor: String? = null,
        limit: Int = 20,
        category: String? = null,
        unreadOnly: Boolean? = null
    ): NotificationList {
        // limit is always sent; for example, cursor null, category "news" and unreadOnly false
        // give limit=20, category=news, unread_only=false.
        val query = mutableMapOf("limit" to limit.toString())
        if (!cursor.isNullOrBlank()) query["cursor"] = cursor
        if (!category.isNullOrBlank()) query["category"] = category
        // Null leaves the filter out, while false is sent explicitly.
        if (unreadOnly != null) query["unread_only"] = if (unreadOnly) "true" else "false"

        val body = http.get(AppConfig.walletProfileAPI, "/wallets/notifications/", query, token)
        return parseList(body)
    }

    suspend fun markRead(token: String, notificationId: String) {
        val path = "/wallets/notifications/$notificationId/read/"
        http.post(AppConfig.walletProfileAPI, path, emptyMap(), JSONObject().toString(), token)
    }

    suspend fun markAllRead(token: String) {
        http.post(AppConfig.walletProfileAPI, "/wallets/notifications/read-all/", emptyMap(), JSONObject().toString(), token)
    }

    private fun parseList(json: String): NotificationList {
        val root = JSONObject(json)
        // Fields are read from a nested data object when there is one, otherwise from the top
        // level.
        val container = root.optJSONObject("data") ?: root
        // A missing items array falls back to results, then to an empty list; getJSONObject throws
        // if an element is not an object.
        val itemsArray = container.optJSONArray("items") ?: container.optJSONArray("results") ?: JSONArray()
        val items = buildList {
            for (i in 0 until itemsArray.length()) {
                add(parseItem(itemsArray.getJSONObject(i)))
            }
        }
        // The first key present wins, so count is taken as the unread total; with none present,
        // items whose read is true are excluded, e.g. read values true, null, false give 2.
        val unreadCount = when {
            container.has("unread_count") -> container.optInt("unread_count")
            container.has("unreadCount") -> container.optInt("unreadCount")
            container.has("count") -> container.optInt("count")
            else -> items.count { it.read != true }
        }
        return NotificationList(
            unreadCount = unreadCount,
            nextCursor = container.optFlexibleString("next_cursor", "nextCursor"),
            items = items
        )
    }

    private fun parseItem(obj: JSONObject): NotificationItem {
        return NotificationItem(
            id = obj.opt("id")?.toString()?.takeIf { it != "null" } ?: "",
            type = obj.optFlexibleString("type", "type"),
            level = obj.optFlexibleString("level", "level"),
            category = obj.optFlexibleString("category", "category"),
            title = obj.optFlexibleString("title", "title"),
            body = obj.optFlexibleString("body", "body"),
            deepLink = obj.optFlexibleString("deep_link", "deepLink"),
            agentId = obj.optFlexibleString("agent_id", "agentId"),
            competitionId = obj.optFlexibleString("competition_id", "competitionId"),
            createdAt = obj.optFlexibleString("created_at", "createdAt"),
            read = obj.takeIf { it.has("read") }?.optBoolean("read")
        )
    }
}
