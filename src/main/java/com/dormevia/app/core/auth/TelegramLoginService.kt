package com.dormevia.app.core.auth

import com.dormevia.app.core.config.AppConfig

/**
 * Telegram Login: the widget URL, and the signed user fields Telegram returns to the app.
 */
object TelegramLoginService {
    data class AuthPayload(
        val id: Long,
        val first_name: String,
        val last_name: String? = null,
        val username: String? = null,
        val photo_url: String? = null,
        val auth_date: Long,
        val hash: String,
    )

    /** Null when no bot id is configured. */
    fun buildAuthUrl(): String? {
        val botId = AppConfig.telegramBotID ?: return null
        return "https://oauth.telegram.org/auth?bot_id=$botId" +
            "&origin=${urlQueryEncode(AppConfig.telegramLoginOrigin)}" +
            "&return_to=${urlQueryEncode(AppConfig.telegramOAuthReturnURI)}" +
            "&request_access=write"
    }
}
