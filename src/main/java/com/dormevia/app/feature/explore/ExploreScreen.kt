/*
 * Renders the Explore dashboard tab, which lists agents from ExploreViewModel with a search bar,
 * filter-tag pills, sort pills, pull-to-refresh and a skeleton while the first load runs. Token,
 * user and selected tab are read from AppState, and LaunchedEffects keyed on them start reloads,
 * send analytics and push the loaded agents into AppState's agent switcher. Each card's chat and
 * subscribe actions first record a tracked request id. If the user is not authenticated, they
 * persist the intended action and call onLogin. Otherwise they open chat through
 * openExploreAgentChat or set local state that shows the purchase sheet. A successful purchase in
 * that sheet reloads the list and opens chat.
 */
package com.dormevia.app.feature.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.config.DashboardTab
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.network.WalletApi.ParticipantAgent
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AppState
import com.dormevia.app.feature.payments.AgentSubscriptionPurchaseSheet
import com.dormevia.app.ui.components.DashboardScrollContainer
import com.dormevia.app.ui.components.DashboardShell
import com.dormevia.app.ui.components.ExploreAgentCardView
import com.dormevia.app.ui.components.ExploreFilterPill
import com.dormevia.app.ui.components.ExploreSearchBar
import com.dormevia.app.ui.components.SkeletonBox
import com.dormevia.app.ui.components.SkeletonCircle
import com.dormevia.app.ui.theme.DashboardTheme
import kotlinx.coroutines.launch

/**
 * onLogin is called whenever a card action needs an authenticated user. The default viewModel
 * comes from hiltViewModel, so it is shared with anything else using the same ViewModelStoreOwner.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExploreScreen(
    appState: AppState,
    onNodes: () -> Unit,
    onStaking: () -> Unit,
    onAirdrop: () -> Unit,
    onAgentChat: (String, String) -> Unit,
    onLogin: () -> Unit = {},
    onNotifications: () -> Unit = {},
    viewModel: ExploreViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val token by appState.accessToken.collectAsState()
    val user by appState.user.collectAsState()
    val selectedTab by appState.selectedTab.collectAsState()
    // walletAddress and isAuthenticated are recomputed on every recomposition from the collected
    // user and token, so sign-in and sign-out are reflected without extra state.
    val walletAddress = appState.userAddress(user)
    val isAuthenticated = appState.isAuthenticated(token)
    val scope = rememberCoroutineScope()
    // A non-null value here is what shows the purchase sheet further down. Setting it back to
    // null, on dismiss or success, hides the sheet.
    var purchaseAgent by remember { mutableStateOf<ParticipantAgent?>(null) }
    // Guests never see the "My Agents" pill. For example, a three-tag list containing it renders
    // as two pills when the token is not authenticated.
    val filterTags = if (isAuthenticated) viewModel.filterTags else viewModel.filterTags.filter { it != "My Agents" }
    // This scroll state is hoisted above the loading branch, so the tag row keeps its scroll
    // position when the skeleton briefly replaces the content. The sort row's state is remembered
    // inside that branch instead and starts over.
    val tagScroll = rememberScrollState()

    // While the purchase sheet is open, the crash-reporting screen name switches to the purchase
    // name.
    TrackCrashlyticsScreen(if (purchaseAgent != null) "AgentSubscriptionPurchase" else "Explore")

    // Runs on first composition and again whenever the wallet address or token changes, so logging
    // in or out reloads the list for the new identity.
    LaunchedEffect(walletAddress, token) {
        viewModel.load(walletAddress, token)
    }
    // Coming back to the Explore tab with no agents loaded, for example after a failed load,
    // triggers another load. uiState is only read when the effect starts and is not a key, so list
    // changes alone do not rerun this.
    LaunchedEffect(selectedTab) {
        if (selectedTab == DashboardTab.EXPLORE && uiState.agents.isEmpty()) {
            viewModel.load(walletAddress, token)
        }
    }
    // A page view is sent each time loading ends and each time the filter tag changes outside a
    // load. If the tag changes mid-load, the view is sent once isLoading turns false.
    LaunchedEffect(uiState.isLoading, uiState.filterTag) {
        if (!uiState.isLoading) {
            viewModel.trackPageView(uiState.filterTag)
        }
    }
    // Fires for every new non-null agent. Dismissing sets the key to null and sends nothing, and
    // reopening for the same agent counts as a fresh key, so it is tracked again.
    LaunchedEffect(purchaseAgent) {
        purchaseAgent?.let { viewModel.trackSubscribeModalOpen(it) }
    }
    // The switcher is updated only when at least one list has agents, so an empty result leaves
    // the previously published switcher agents in place.
    LaunchedEffect(uiState.agents, uiState.myAgents) {
        if (uiState.agents.isNotEmpty() || uiState.myAgents.isNotEmpty()) {
            appState.updateAgentSwitcherAgents(
                AgentChatSession.buildSwitcherAgents(uiState.agents, uiState.myAgents),
            )
        }
    }

    DashboardShell(
        appState = appState,
        activeTab = DashboardTab.EXPLORE,
        userPhotoURL = appState.userPhotoURL(user),
        onNodes = onNodes,
        onStaking = onStaking,
        onAirdrop = onAirdrop,
        onNotifications = onNotifications,
    ) {
        // A pull refresh calls load with true as the third argument. The spinner follows
        // uiState.isRefreshing rather than local state.
        PullToRefreshBox(
            isRefreshing = uiState.isRefreshing,
            onRefresh = { viewModel.load(walletAddress, token, true) },
        ) {
                DashboardScrollContainer {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(DashboardTheme.figmaPanelGap),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        ExploreSearchBar(
                            value = uiState.searchQuery,
                            onValueChange = viewModel::setSearchQuery,
                        )

                        // The skeleton appears only when loading with no agents yet. A reload with
                        // agents already present keeps the current list on screen, and the search
                        // bar stays visible in both cases.
                        if (uiState.isLoading && uiState.agents.isEmpty()) {
                            ExploreContentSkeleton()
                        } else {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .horizontalScroll(tagScroll),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // A pill is highlighted when its label string equals
                                // uiState.filterTag exactly.
                                filterTags.forEach { tag ->
                                    ExploreFilterPill(
                                        label = tag,
                                        selected = uiState.filterTag == tag,
                                        onClick = { viewModel.setFilterTag(tag) },
                                        modifier = Modifier,
                                        true,
                                    )
                                }
                            }

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    "Sort by",
                                    color = DashboardTheme.textMuted,
                                    fontSize = MaterialTheme.typography.labelSmall.fontSize,
                                )
                                viewModel.sortOptions.forEach { option ->
                                    ExploreFilterPill(
                                        label = option,
                                        selected = uiState.sortOption == option,
                                        onClick = { viewModel.setSortOption(option) },
                                        modifier = Modifier,
                                        true,
                                    )
                                }
                            }

                            // filteredAgents is called during composition, so the cards follow
                            // whatever search, filter and sort state the view model holds at this
                            // recomposition.
                            viewModel.filteredAgents().forEach { agent ->
                                val priceLabel = viewModel.priceLabel(agent)
                                val ctaLabel = viewModel.ctaLabel(agent)

                                // A local function per card, capturing that card's agent. The
                                // tracked id is cleared before tracking, so a click whose tracking
                                // returns null leaves no id from an earlier click behind.
                                fun chatWithAgent() {
                                    scope.launch {
                                        appState.recordExploreTrackedRequestId(null)
                                        val trackedRequestId = viewModel.trackClick(agent, token)
                                        if (trackedRequestId != null) {
                                            appState.recordExploreTrackedRequestId(trackedRequestId)
                                        }
                                        // Checks the token captured at this composition. For a
                                        // guest, the chat intent is persisted before navigating to
                                        // login.
                                        if (!appState.isAuthenticated(token)) {
                                            viewModel.persistPendingChatIntent(agent)
                                            onLogin()
                                            return@launch
                                        }
                                        // Prefers the matching entry from the loaded lists,
                                        // compared case-insensitively by agentId, and falls back
                                        // to the card's own agent. Because agents come before
                                        // myAgents in the combined list, a match in agents wins.
                                        val participation =
                                            (uiState.agents + uiState.myAgents).find {
                                                it.agentId.equals(agent.agentId, ignoreCase = true)
                                            } ?: agent
                                        openExploreAgentChat(
                                            appState,
                                            participation,
                                            uiState.agents,
                                            uiState.myAgents,
                                        )
                                    }
                                }

                                // The subscribe flow runs in this order: track the click, send
                                // guests to login, go to chat for agents already owned, try a
                                // payment-free subscribe for free agents, and otherwise open the
                                // purchase sheet.
                                fun subscribe() {
                                    scope.launch {
                                        appState.recordExploreTrackedRequestId(null)
                                        val trackedRequestId = viewModel.trackClick(agent, token)
                                        if (trackedRequestId != null) {
                                            appState.recordExploreTrackedRequestId(trackedRequestId)
                                        }
                                        if (!appState.isAuthenticated(token)) {
                                            viewModel.persistPendingSubscription(agent)
                                            onLogin()
                                            return@launch
                                        }
                                        // The user already has this agent, so the flow goes
                                        // straight to chat. chatWithAgent launches its own
                                        // coroutine, so it clears, tracks and checks
                                        // authentication again.
                                        if (uiState.myAgents.any { it.agentId.equals(agent.agentId, ignoreCase = true) }) {
                                            chatWithAgent()
                                            return@launch
                                        }
                                        // For free agents, the wallet address is read from
                                        // appState.user.value at this moment rather than from the
                                        // user captured at composition.
                                        if (agent.isFreeAgent) {
                                            val subscribed = viewModel.completeSubscribeWithoutPayment(
                                                agent,
                                                appState.userAddress(appState.user.value),
                                                token,
                                            )
                                            // If the payment-free subscribe fails, the sheet opens
                                            // only when AppState's
                                            // exploreSubscriptionPaymentModalVisible is true.
                                            // Otherwise the tap ends with no visible change.
                                            if (subscribed) {
                                                chatWithAgent()
                                            } else if (appState.exploreSubscriptionPaymentModalVisible) {
                                                purchaseAgent = agent
                                            }
                                        } else {
                                            purchaseAgent = agent
                                        }
                                    }
                                }

                                ExploreAgentCardView(
                                    agent = agent,
                                    priceLabel = priceLabel,
                                    ctaLabel = ctaLabel,
                                    onSubscribe = { subscribe() },
                                    onChat = { chatWithAgent() },
                                )
                            }
                        }

                        // Any error message is shown under the content, including alongside agents
                        // that are already listed.
                        uiState.errorMessage?.let { err ->
                            Text(
                                err,
                                color = DashboardTheme.moneyRed,
                                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
    }

    // The sheet is placed outside DashboardShell, so it sits over the whole screen. On success it
    // tracks the purchase, closes, starts a reload, and opens chat for the purchased agent using
    // the lists currently held in uiState.
    purchaseAgent?.let { agent ->
        AgentSubscriptionPurchaseSheet(
            agent = agent,
            walletAddress = walletAddress,
            token = token,
            onDismiss = { purchaseAgent = null },
            onSuccess = {
                viewModel.trackSubscribeSuccess(agent)
                purchaseAgent = null
                viewModel.load(walletAddress, token)
                openExploreAgentChat(appState, agent, uiState.agents, uiState.myAgents)
            },
        )
    }
}

/**
 * Builds the switcher list from both agent lists and asks AppState to open chat on the chosen
 * agent. Both the card actions and the purchase-success path use this, so every chat opened from
 * Explore gets the same switcher contents.
 */
internal fun openExploreAgentChat(
    appState: AppState,
    agent: ParticipantAgent,
    agents: List<ParticipantAgent>,
    myAgents: List<ParticipantAgent>,
) {
    val switcherAgents = AgentChatSession.buildSwitcherAgents(agents, myAgents)
    appState.openAgentChat(agent, switcherAgents)
}

/**
 * Follows the loaded layout: five tag pills of uneven widths, a sort label with three sort pills,
 * then three placeholder cards.
 */
@Composable
private fun ExploreContentSkeleton() {
    Column(
        verticalArrangement = Arrangement.spacedBy(DashboardTheme.figmaPanelGap),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            listOf(72.dp, 36.dp, 64.dp, 48.dp, 108.dp).forEach { w ->
                SkeletonBox(Modifier.width(w).height(28.dp), shape = RoundedCornerShape(20.dp))
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SkeletonBox(Modifier.width(48.dp).height(12.dp))
            repeat(3) {
                SkeletonBox(Modifier.width(56.dp).height(28.dp), shape = RoundedCornerShape(20.dp))
            }
        }
        repeat(3) { ExploreAgentCardSkeleton() }
    }
}

/**
 * Placeholder for one agent card: an avatar with two text lines, a divider, three equal-width stat
 * columns, another divider, three description lines, and a footer.
 */
@Composable
private fun ExploreAgentCardSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DashboardTheme.explorePanelRadius))
            .background(DashboardTheme.exploreCardBg)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SkeletonCircle(52.dp)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SkeletonBox(Modifier.width(180.dp).height(14.dp))
                SkeletonBox(Modifier.width(100.dp).height(12.dp))
            }
        }
        SkeletonBox(Modifier.fillMaxWidth().height(1.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            repeat(3) {
                // weight(1f) gives each of the three stat columns an equal third of the row width.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    SkeletonBox(Modifier.width(32.dp).height(10.dp))
                    SkeletonBox(Modifier.width(40.dp).height(16.dp))
                }
            }
        }
        SkeletonBox(Modifier.fillMaxWidth().height(1.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SkeletonBox(Modifier.fillMaxWidth().height(12.dp))
            // The description lines narrow from full width to 92% and then 78%, so they look like
            // wrapping text.
            SkeletonBox(Modifier.fillMaxWidth(0.92f).height(12.dp))
            SkeletonBox(Modifier.fillMaxWidth(0.78f).height(12.dp))
        }
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SkeletonBox(Modifier.width(72.dp).height(18.dp))
            // The weighted spacer takes up the free width, pushing the price placeholder to the
            // start and the button placeholder to the end.
            Spacer(modifier = Modifier.weight(1f))
            SkeletonBox(Modifier.width(88.dp).height(32.dp), shape = RoundedCornerShape(20.dp))
        }
    }
}
