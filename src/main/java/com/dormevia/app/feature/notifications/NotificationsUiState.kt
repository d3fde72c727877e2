/*
 * Holds one immutable snapshot of notification list state: items, active filter, two loading
 * flags, unread count and an optional error.
 */
package com.dormevia.app.feature.notifications

import com.dormevia.app.core.network.NotificationApi

data class NotificationsUiState(
    val items: List<NotificationApi.NotificationItem> = emptyList(),
    val filter: NotificationFilter = NotificationFilter.ALL,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val unreadCount: Int = 0,
    val error: String? = null,
)
