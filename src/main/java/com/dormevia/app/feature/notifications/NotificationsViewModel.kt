/*
 * Holds the notifications screen state and keeps it in step with the server and the push badge
 * count. The screen calls load, selectFilter and loadMoreIfNeeded to fetch pages through
 * NotificationApi, and every successful page or read change also passes the unread total to
 * PushNotificationManager. A generation counter, bumped on each reset, makes responses from
 * superseded requests get dropped. Read changes update the state first and send the API call
 * afterwards, ignoring its result.
 */
package com.dormevia.app.feature.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.NotificationApi
import com.dormevia.app.core.notifications.PushNotificationManager
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NotificationsViewModel @Inject constructor(
    private val notificationApi: NotificationApi,
    private val pushNotificationManager: PushNotificationManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotificationsUiState())
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    /**
     * Cursor for the next page, set only from a successful response; null means no further page.
     */
    private var nextCursor: String? = null
    /**
     * Bumped on every reset load; each request captures it so only responses from the newest reset
     * generation are applied.
     */
    private var loadGeneration = 0

    /**
     * Reselecting the current filter does nothing; otherwise the list restarts from the first page
     * under the new filter.
     */
    fun selectFilter(filter: NotificationFilter, token: String?) {
        if (_uiState.value.filter == filter) return
        _uiState.update { it.copy(filter = filter) }
        load(token, reset = true)
    }

    fun load(token: String?, reset: Boolean) {
        // Without a token the list and unread count are cleared, and the badge is set to zero.
        if (token.isNullOrBlank()) {
            _uiState.update { it.copy(items = emptyList(), unreadCount = 0) }
            pushNotificationManager.applyUnreadCount(0)
            return
        }
        // A reset drops the cursor and starts a new generation, so a page still in flight for the
        // old filter is discarded when it returns.
        if (reset) {
            nextCursor = null
            loadGeneration++
        } else if (nextCursor == null || _uiState.value.isLoadingMore) {
            return
        }

        val generation = loadGeneration
        // isLoading marks a first-page load and isLoadingMore marks a next-page load; exactly one
        // is set per request.
        _uiState.update { it.copy(isLoading = reset, isLoadingMore = !reset, error = null) }
        viewModelScope.launch {
            runCatching {
                val cursor = if (reset) null else nextCursor
                val filter = _uiState.value.filter
                notificationApi.fetchNotifications(
                    token = token,
                    cursor = cursor,
                    limit = 30,
                    category = filter.apiCategory,
                    unreadOnly = filter.unreadOnly,
                )
            }.onSuccess { page ->
                if (generation != loadGeneration) return@onSuccess
                // Items are also filtered on the client against the current filter, then sorted
                // newest first by parsed createdAt, with ties broken by id in descending string
                // order.
                val filtered = page.items.filter { it.matchesFilter() }
                    .sortedWith(compareByDescending<NotificationApi.NotificationItem> { parseDate(it.createdAt) }.thenByDescending { it.id })
                _uiState.update { state ->
                    val merged = when {
                        reset -> filtered
                        else -> {
                            // When paging, items whose id is already listed are skipped, so the
                            // existing copies are kept and the combined list is sorted again.
                            val ids = state.items.map { item -> item.id }.toSet()
                            (state.items + filtered.filterNot { item -> item.id in ids })
                                .sortedWith(compareByDescending<NotificationApi.NotificationItem> { parseDate(it.createdAt) }.thenByDescending { it.id })
                        }
                    }
                    state.copy(
                        items = merged,
                        isLoading = false,
                        isLoadingMore = false,
                        unreadCount = page.unreadCount,
                    )
                }
                // The cursor advances only after the page is merged, so a failed request leaves it
                // unchanged for a retry.
                nextCursor = page.nextCursor
                pushNotificationManager.applyUnreadCount(page.unreadCount)
            }.onFailure { error ->
                if (generation == loadGeneration) {
                    _uiState.update { it.copy(isLoading = false, isLoadingMore = false, error = error.message) }
                }
            }
        }
    }

    /**
     * Paging is triggered only when the given id matches the last item in the list, meaning the
     * list's end has been reached.
     */
    fun loadMoreIfNeeded(itemId: String, token: String?) {
        val last = _uiState.value.items.lastOrNull() ?: return
        if (itemId != last.id) return
        load(token, reset = false)
    }

    fun markRead(item: NotificationApi.NotificationItem, token: String?) {
        // Items already read, and calls without a token, change nothing.
        if (item.read == true || token.isNullOrBlank()) return

        _uiState.update { root ->
            val newUnread = (root.unreadCount - 1).coerceAtLeast(0)
            var nextItems = root.items.map { current ->
                if (current.id == item.id) current.copy(read = true) else current
            }
            // Under the UNREAD filter the newly read item is removed from the list rather than
            // kept with its read flag set.
            if (root.filter == NotificationFilter.UNREAD) {
                nextItems = nextItems.filterNot { it.read == true }
            }
            root.copy(items = nextItems, unreadCount = newUnread)
        }
        // Read after update so the badge gets the decremented value.
        pushNotificationManager.applyUnreadCount(_uiState.value.unreadCount)

        viewModelScope.launch {
            // The call's outcome is discarded; the local change above stays whatever the server
            // answers.
            runCatching { notificationApi.markRead(token, item.id) }
        }
    }

    fun markAllRead(token: String?) {
        if (token.isNullOrBlank()) return
        _uiState.update { state ->
            state.copy(
                unreadCount = 0,
                items = if (state.filter == NotificationFilter.UNREAD) {
                    // Under the UNREAD filter nothing remains once everything is read.
                    emptyList()
                } else {
                    state.items.map { it.copy(read = true) }
                },
            )
        }
        pushNotificationManager.applyUnreadCount(0)
        viewModelScope.launch {
            runCatching { notificationApi.markAllRead(token) }
        }
    }

    private fun NotificationApi.NotificationItem.matchesFilter(): Boolean {
        val categoryKey = category.orEmpty().lowercase()
        // Reads the filter current when the response arrives, not the one in effect when the
        // request was sent.
        return when (_uiState.value.filter) {
            NotificationFilter.ALL -> true
            NotificationFilter.UNREAD -> read != true
            NotificationFilter.MONEY_AND_SECURITY ->
                categoryKey in setOf("account", "money", "security", "money_and_security")
            NotificationFilter.YOUR_AGENTS ->
                categoryKey in setOf("agent", "agents", "your_agents")
            NotificationFilter.MARKET ->
                categoryKey == "market"
        }
    }

    companion object {
        private val displayFormatter = DateTimeFormatter.ofPattern("MM/dd hh:mm:ss a", Locale.US)
        private val fallbackFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /**
         * Tries an ISO-8601 instant first, then "yyyy-MM-dd HH:mm:ss" in the device zone; blank or
         * unparseable text gives EPOCH, which sorts last.
         */
        fun parseDate(raw: String?): Instant {
            if (raw.isNullOrBlank()) return Instant.EPOCH
            return runCatching { Instant.parse(raw) }.getOrElse {
                runCatching {
                    LocalDateTime.parse(raw, fallbackFormatter).atZone(ZoneId.systemDefault()).toInstant()
                }.getOrDefault(Instant.EPOCH)
            }
        }

        fun displayDate(raw: String?): String {
            if (raw.isNullOrBlank()) return ""
            val instant = parseDate(raw)
            // Text that failed to parse and has no 'T' is shown as-is; otherwise the result is
            // formatted as month/day, 12-hour time and AM/PM in the device zone.
            return if (instant == Instant.EPOCH && !raw.contains("T")) {
                raw
            } else {
                displayFormatter.format(instant.atZone(ZoneId.systemDefault()))
            }
        }

        fun iconFor(item: NotificationApi.NotificationItem): String {
            // Falls back to type when category is null; branches are checked in order, so a key
            // containing both "agent" and "market" gets the bot icon, and anything unmatched gets
            // the coins icon.
            val categoryKey = (item.category ?: item.type.orEmpty()).lowercase()
            return when {
                categoryKey.contains("agent") -> "v4/icon_notification_bot"
                categoryKey.contains("market") -> "v4/icon_notification_eye"
                categoryKey.contains("reward") ||
                    categoryKey.contains("trophy") ||
                    categoryKey.contains("competition") -> "v4/icon_notification_trophy"
                else -> "v4/icon_notification_coins"
            }
        }
    }
}
