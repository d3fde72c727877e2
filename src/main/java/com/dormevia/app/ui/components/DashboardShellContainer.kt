/*
 * Builds the dashboard's outer frame: a full-screen box with a background, a header over the
 * caller's content, and a bottom nav pinned to the bottom edge. An agent chat bottom sheet and a
 * subscription paywall sheet are layered on top, depending on app state. App-wide values come from
 * AppState flows collected as Compose state. Two Hilt view models are used: one refreshes the
 * header profile, and the other drives the chat and the paywall. DashboardScrollContainer gives
 * screens a scrolling area padded so their content clears the overlaid nav.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.config.DashboardTab
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.network.WalletProfileScores
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.state.HeaderProfileViewModel
import com.dormevia.app.core.state.shouldCloseAgentChatOnDismiss
import com.dormevia.app.feature.agentchat.AgentChatSheet
import com.dormevia.app.feature.agentchat.AgentChatViewModel
import com.dormevia.app.feature.agentchat.AgentChatSheetBackground
import com.dormevia.app.feature.payments.AgentSubscriptionPurchaseSheet
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Recomputes on every recomposition from collected state. onCommunity defaults to selecting the
 * COMMUNITY tab, while the other nav callbacks must be supplied. The chat sheet exists only while
 * a session is open, and the paywall shows whenever the chat view model reports one for a known
 * agent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardShell(
    appState: AppState,
    activeTab: DashboardTab,
    userPhotoURL: String?,
    onCommunity: () -> Unit = { appState.selectTab(DashboardTab.COMMUNITY) },
    onNodes: () -> Unit,
    onStaking: () -> Unit,
    onAirdrop: () -> Unit,
    onNotifications: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val selectedTab by appState.selectedTab.collectAsState()
    val agentChatSession by appState.agentChatSession.collectAsState()
    val switcherAgents by appState.agentSwitcherAgents.collectAsState()
    val accessToken by appState.accessToken.collectAsState()
    val authUser by appState.user.collectAsState()
    // Authentication is derived from the current token on each recomposition, so the header
    // updates as soon as the token flow changes.
    val isAuthenticated = appState.isAuthenticated(accessToken)
    // Explicit photo first, then the stored user photo, then the user's own photo URL
    val headerPhotoURL = WalletProfileScores.resolveMediaURL(userPhotoURL)
        ?: appState.userPhotoURL(authUser)
        ?: WalletProfileScores.resolveMediaURL(authUser?.photoURL)
    val unreadNotificationsCount by appState.unreadCount.collectAsState()
    val walletAddress = appState.userAddress(authUser)
    // Skipping the partial state means the chat sheet is either fully expanded or hidden.
    val chatSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The same chat view model instance is handed to AgentChatSheet and used for the paywall
    // callbacks, so chat and paywall state share one owner.
    val agentChatViewModel: AgentChatViewModel = hiltViewModel()
    val headerProfileViewModel: HeaderProfileViewModel = hiltViewModel()
    val agentChatUiState by agentChatViewModel.uiState.collectAsState()
    // Worked number: an 800dp-tall screen gives a 736dp sheet.
    val chatSheetMaxHeight = LocalConfiguration.current.screenHeightDp.dp * 0.92f
    val context = LocalContext.current

    // Restarts whenever any of the three keys changes. After login, for example, the token changes
    // and the header profile is fetched again with the new values.
    LaunchedEffect(walletAddress, accessToken, authUser?.photoURL) {
        headerProfileViewModel.refresh(appState, walletAddress, accessToken, authUser?.photoURL)
    }

    // Keyed on openId, so this runs when a session opens, switches or closes. It only notifies the
    // view model when the session has become null, and does nothing when a new session opens.
    LaunchedEffect(agentChatSession?.openId) {
        if (agentChatSession == null) {
            agentChatViewModel.onSheetDismissed()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn first so it sits behind the header, the content and the nav.
        AppShellBackground()

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DashboardAppHeader(
                userPhotoURL = headerPhotoURL,
                isAuthenticated = isAuthenticated,
                unreadCount = unreadNotificationsCount,
                onCommunity = onCommunity,
                onNodes = onNodes,
                onStaking = onStaking,
                onAirdrop = onAirdrop,
                onNotifications = onNotifications,
                onAvatarTap = appState::openProfile,
            )

            // Weight 1f gives the caller's content all the height left below the header.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                content()
            }
        }

        // When the caller's activeTab is AGENTS, the nav highlights AGENTS regardless of the
        // selected tab; otherwise it follows appState's selection.
        val bottomNavActiveTab =
            if (activeTab == DashboardTab.AGENTS) DashboardTab.AGENTS else selectedTab

        // Aligned inside the outer Box rather than the Column, so the nav overlays the content
        // instead of taking space from it.
        DashboardBottomNav(
            selected = bottomNavActiveTab,
            onSavvyTap = {
                appState.openSavvyChat(switcherAgents = switcherAgents)
            },
            onTabTap = { appState.selectTab(it) },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding(),
        )
    }

    if (agentChatSession != null) {
        ModalBottomSheet(
            onDismissRequest = {
                if (shouldCloseAgentChatOnDismiss(context)) {
                    appState.closeAgentChat()
                }
            },
            sheetState = chatSheetState,
            containerColor = AgentChatSheetBackground,
        ) {
            AgentChatSheet(
                session = agentChatSession!!,
                appState = appState,
                walletAddress = walletAddress,
                onDismiss = appState::closeAgentChat,
                viewModel = agentChatViewModel,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(chatSheetMaxHeight)
                    .navigationBarsPadding(),
            )
        }
    }

    // All three conditions must hold. A missing agent name falls back to "Agent" below, but a
    // missing id hides the paywall entirely.
    val showPaywall = agentChatSession != null
        && agentChatUiState.paywallRequired
        && agentChatUiState.paywallAgentId != null
    if (showPaywall) {
        val paywallAgent = WalletApi.ParticipantAgent(
            agentId = agentChatUiState.paywallAgentId!!,
            name = agentChatUiState.paywallAgentName ?: "Agent",
        )
        AgentSubscriptionPurchaseSheet(
            agent = paywallAgent,
            walletAddress = walletAddress,
            token = accessToken,
            onDismiss = agentChatViewModel::dismissPaywall,
            onSuccess = agentChatViewModel::onSubscriptionSuccess,
        )
    }
}

/**
 * verticalScroll comes before the paddings, so the padding sits inside the scrolled content and
 * moves with it. The bottom inset lets the last items scroll clear of the nav that DashboardShell
 * draws on top.
 */
@Composable
fun DashboardScrollContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val scrollState = rememberScrollState()
    Box(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = DashboardTheme.contentPadding)
            .padding(top = DashboardTheme.scrollContentTopPadding)
            .padding(bottom = DashboardTheme.bottomNavScrollInset),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}
