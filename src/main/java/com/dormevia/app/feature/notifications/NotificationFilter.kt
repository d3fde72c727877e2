/*
 * Defines the notification filter tabs, each giving a display title, an icon asset path, an API
 * category and an unread-only flag.
 */
package com.dormevia.app.feature.notifications

enum class NotificationFilter {
    ALL,
    MONEY_AND_SECURITY,
    YOUR_AGENTS,
    MARKET,
    UNREAD;

    val title: String
        get() = when (this) {
            ALL -> "All"
            MONEY_AND_SECURITY -> "Money And Security"
            YOUR_AGENTS -> "Your Agents"
            MARKET -> "Market"
            UNREAD -> "Unread"
        }

    val icon: String
        get() = when (this) {
            ALL -> "v4/icon_notification_bell"
            MONEY_AND_SECURITY -> "v4/icon_notification_coins"
            YOUR_AGENTS -> "v4/icon_notification_bot"
            MARKET -> "v4/icon_notification_eye"
            UNREAD -> "v4/icon_notification_unread"
        }

    val apiCategory: String?
        get() = when (this) {
            // ALL and UNREAD both yield null here, so they differ only through unreadOnly.
            ALL, UNREAD -> null
            MONEY_AND_SECURITY -> "account"
            YOUR_AGENTS -> "agent"
            MARKET -> "market"
        }

    val unreadOnly: Boolean?
        get() = if (this == UNREAD) true else null
}
