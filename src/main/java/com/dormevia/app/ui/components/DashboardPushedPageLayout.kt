/*
 * Frames a page pushed over the dashboard. It draws an optional shell background, then a back
 * header that reflects the signed-in state and unread count from AppState, then the page content
 * filling the rest of the screen.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.dormevia.app.core.state.AppState
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * A page pushed over the dashboard: the back header with bell and avatar on top, [content] under
 * it. Pages that paint their own background pass showShellBackground = false.
 */
@Composable
fun DashboardPushedPageLayout(
    appState: AppState,
    profilePhotoURL: String?,
    onBack: () -> Unit,
    onNotifications: () -> Unit = {},
    showShellBackground: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Both flows are collected, so the header recomposes when the token or the unread count
    // changes. The collected token is the value that isAuthenticated checks.
    val accessToken by appState.accessToken.collectAsState()
    val unreadCount by appState.unreadCount.collectAsState()
    Box(Modifier.fillMaxSize()) {
        // Drawn first inside the Box, so it lies beneath the column.
        if (showShellBackground) AppShellBackground()
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            DashboardBackHeader(
                userPhotoURL = profilePhotoURL,
                isAuthenticated = appState.isAuthenticated(accessToken),
                unreadCount = unreadCount,
                onBack = onBack,
                onNotifications = onNotifications,
                onAvatarTap = appState::openProfile,
            )
            // weight(1f) gives the content all the height left under the header, with the theme's
            // horizontal content padding on both sides.
            Box(Modifier.fillMaxWidth().weight(1f).padding(horizontal = DashboardTheme.contentPadding)) {
                content()
            }
        }
    }
}
