/*
 * Shows one score detail page, chosen by the payload held in AppState, and calls onBack when there
 * is none. The payload and user are read as Compose state, so a change to either recomposes and
 * can switch the page shown. The payload is cleared when the screen leaves composition, so a
 * payload must be set before each visit.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.state.ScorePagePayload

@Composable
fun ScorePageContainerScreen(
    appState: AppState,
    onBack: () -> Unit,
    onNotifications: () -> Unit = {},
) {
    val page by appState.scorePagePayload.collectAsState()
    val user by appState.user.collectAsState()
    // The photo is recomputed from the current user and passed to every page; the Whale page uses
    // it only when its payload has no photo.
    val userPhotoURL = appState.userPhotoURL(user)

    // Keyed on Unit, so clearing runs once, on leaving composition, not on recomposition.
    DisposableEffect(Unit) {
        onDispose { appState.clearScorePagePayload() }
    }

    // Binding page to p enables smart casts, which a delegated property blocks.
    when (val p = page) {
        is ScorePagePayload.Social -> SocialScoreDetailPage(
            appState = appState,
            detail = p.detail,
            userPhotoURL = userPhotoURL,
            onBack = onBack,
            onNotifications = onNotifications,
        )

        is ScorePagePayload.Activity -> ActivityScoreDetailPage(
            appState = appState,
            detail = p.detail,
            userPhotoURL = userPhotoURL,
            onBack = onBack,
            onNotifications = onNotifications,
        )

        is ScorePagePayload.Risk -> RiskScoreDetailPage(
            appState = appState,
            detail = p.detail,
            userPhotoURL = userPhotoURL,
            onBack = onBack,
            onNotifications = onNotifications,
        )

        is ScorePagePayload.Whale -> WhaleScorePage(
            appState = appState,
            bundle = p.payload.bundle,
            defiAssets = p.payload.defiAssets,
            social = p.payload.social,
            activity = p.payload.activity,
            risk = p.payload.risk,
            isPremium = p.payload.isPremium,
            isLoading = p.payload.isLoading,
            profilePhotoURL = p.payload.profilePhotoURL ?: userPhotoURL,
            onBack = onBack,
            onNotifications = onNotifications,
        )

        // No payload to show: leave the screen.
        null -> LaunchedEffect(Unit) { onBack() }
    }
}
