/*
 * Picks the top-level screen from the app state's selected tab and can overlay a release-notes
 * sheet on top of it. The callbacks passed in go to whichever screen is active, alongside an
 * agent-chat lambda built from the app state. The sheet opens when the last seen version has
 * loaded and the view model says a prompt is due. It closes only through its dismiss action, which
 * also records the notes as seen.
 */
package com.dormevia.app.feature.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.config.DashboardTab
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.state.ScorePagePayload
import com.dormevia.app.feature.account.ReleaseNotesSheet
import com.dormevia.app.feature.account.ReleaseNotesViewModel
import com.dormevia.app.feature.bluprint.BluprintScreen
import com.dormevia.app.feature.community.CommunityScreen
import com.dormevia.app.feature.dashboard.DashboardScreen
import com.dormevia.app.feature.explore.ExploreScreen

@Composable
fun MainTabContent(
    appState: AppState,
    onFinancial: () -> Unit,
    onNodes: () -> Unit,
    onStaking: () -> Unit,
    onAirdrop: () -> Unit,
    onCreateAgent: () -> Unit,
    onLogin: () -> Unit = {},
    onOpenScorePage: (ScorePagePayload) -> Unit = {},
    onNotifications: () -> Unit = {},
    releaseNotesViewModel: ReleaseNotesViewModel = hiltViewModel(),
) {
    val selectedTab by appState.selectedTab.collectAsState()
    val seenState by releaseNotesViewModel.seenState.collectAsState()
    var showReleaseNotes by remember { mutableStateOf(false) }

    // Keyed on appState, so the same lambda instance is reused across recompositions and rebuilt
    // only when appState changes.
    val onAgentChat = remember(appState) {
        { id: String, name: String -> appState.openAgentChat(id, name) }
    }

    // Once the last seen version is loaded, show the release notes if they are due.
    LaunchedEffect(seenState) {
        // The isLoaded check keeps the prompt decision from running before the stored version is
        // read; the effect reruns on every new seenState.
        if (seenState.isLoaded && releaseNotesViewModel.shouldPrompt(seenState.lastSeenVersion)) {
            showReleaseNotes = true
        }
    }

    when (selectedTab) {
        DashboardTab.HOME -> DashboardScreen(
            appState, onFinancial, onNodes, onStaking, onAirdrop, onAgentChat,
            onLogin, onOpenScorePage, onNotifications,
        )
        DashboardTab.COMMUNITY -> CommunityScreen(
            appState, onNodes, onStaking, onAirdrop, onCreateAgent, onAgentChat,
            onNotifications,
        )
        DashboardTab.EXPLORE -> ExploreScreen(
            appState, onNodes, onStaking, onAirdrop, onAgentChat, onLogin,
            onNotifications,
        )
        DashboardTab.AGENTS -> BluprintScreen(
            appState, onNodes, onStaking, onAirdrop, onCreateAgent, onAgentChat,
            onLogin, onNotifications,
        )
    }

    if (showReleaseNotes) {
        // With a null entry nothing is drawn, yet showReleaseNotes stays true and markSeen is
        // never called.
        releaseNotesViewModel.entry?.let { entry ->
            ReleaseNotesSheet(
                entry = entry,
                versionLabel = releaseNotesViewModel.displayVersion,
                onDismiss = remember(releaseNotesViewModel) {
                    {
                        // Dismissal is the only place this function records the notes as seen, so
                        // they can be prompted again until it runs.
                        showReleaseNotes = false
                        releaseNotesViewModel.markSeen()
                    }
                },
            )
        }
    }
}
