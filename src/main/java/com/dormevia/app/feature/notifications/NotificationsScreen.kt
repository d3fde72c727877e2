package com.dormevia.app.feature.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.network.NotificationApi
import com.dormevia.app.core.state.AppState
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.theme.DashboardTheme

/** The notifications inbox: filter chips, the paged list, and mark-read actions. */
@Composable
fun NotificationsScreen(
    appState: AppState,
    onBack: () -> Unit,
    viewModel: NotificationsViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("Notifications")
    val uiState by viewModel.uiState.collectAsState()
    val token by appState.accessToken.collectAsState()

    LaunchedEffect(token) { viewModel.load(token, reset = true) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF050709))
            .statusBarsPadding(),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back", tint = Color.White)
            }
            Text("Notifications", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            TextButton(onClick = { viewModel.markAllRead(token) }, enabled = uiState.unreadCount > 0) {
                Text("Mark all read", color = DashboardTheme.accentStrong)
            }
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            items(NotificationFilter.entries) { filter ->
                FilterChip(
                    selected = uiState.filter == filter,
                    onClick = { viewModel.selectFilter(filter, token) },
                    label = { Text(filter.title) },
                    leadingIcon = { BWImage(filter.icon, Modifier.size(16.dp)) },
                )
            }
        }
        uiState.error?.let {
            Text(it, color = DashboardTheme.moneyRed, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
        }
        when {
            uiState.isLoading && uiState.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color.White)
            }
            uiState.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No notifications yet", color = DashboardTheme.textMuted)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(uiState.items, key = { it.id }) { item ->
                    // Reaching the last row asks for the next page.
                    LaunchedEffect(item.id) { viewModel.loadMoreIfNeeded(item.id, token) }
                    NotificationRow(item) { viewModel.markRead(item, token) }
                }
                if (uiState.isLoadingMore) item(content = ComposableSingletonsNotificationsScreen.loadingMoreIndicator)
                item(content = ComposableSingletonsNotificationsScreen.bottomSpacer)
            }
        }
    }
}

@Composable
private fun NotificationRow(item: NotificationApi.NotificationItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DashboardTheme.glassSurface, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        BWImage(NotificationsViewModel.iconFor(item), Modifier.size(28.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.title.orEmpty(), color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
            item.body?.let { Text(it, color = DashboardTheme.textSecondary, fontSize = 13.sp) }
            Text(NotificationsViewModel.displayDate(item.createdAt), color = DashboardTheme.textMuted, fontSize = 11.sp)
        }
        if (item.read != true) {
            Box(Modifier.padding(top = 4.dp).size(8.dp).background(DashboardTheme.newBadgeRed, CircleShape))
        }
    }
}
