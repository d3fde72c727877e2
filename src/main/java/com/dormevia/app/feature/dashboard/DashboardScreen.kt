/*
 * Renders the home dashboard by collecting the view model's UI state together with the shared
 * AppState flows (access token, user, agent allocation refresh counter) and laying out panels
 * inside DashboardShell. Keyed side effects turn changes in wallet, sign-in state and those flows
 * into view model tracking and loading calls, and push results such as the profile photo and the
 * agent switcher list back into AppState. Signed-in users get the portfolio card, daily outlook,
 * funds transfer and agents-working panels, guests get a sign-in portfolio, and both get the
 * tabbed agents list and any error banner. Remembered local state holds the chosen agents tab and
 * whether the activity modal is open, with its starting filter.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.agents.SavvyStarterQuestions
import com.dormevia.app.core.config.DashboardTab
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.state.ScorePagePayload
import com.dormevia.app.core.state.WhaleScorePagePayload
import com.dormevia.app.feature.fundstransfer.HomeFundsTransferSection
import com.dormevia.app.ui.components.DashboardScrollContainer
import com.dormevia.app.ui.components.DashboardShell
import com.dormevia.app.ui.components.GuestDashboardPortfolio
import com.dormevia.app.ui.components.HomeAgentsTab
import com.dormevia.app.ui.components.HomeAgentsTabbedSection
import com.dormevia.app.ui.components.AgentsWorkingSection
import com.dormevia.app.ui.components.PortfolioOverviewCard
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.rememberPrivateKeyResolver

/**
 * Home tab entry point; the sign-in, score page and notification callbacks default to doing
 * nothing, and the view model comes from Hilt unless a caller passes one.
 */
@Composable
fun DashboardScreen(
    appState: AppState,
    onFinancial: () -> Unit,
    onNodes: () -> Unit,
    onStaking: () -> Unit,
    onAirdrop: () -> Unit,
    onAgentChat: (agentId: String, agentName: String) -> Unit,
    onSignIn: () -> Unit = {},
    onOpenScorePage: (ScorePagePayload) -> Unit = {},
    onNotifications: () -> Unit = {},
    viewModel: DashboardViewModel = hiltViewModel(),
) {
    // Every emission of these flows recomposes the screen, so values derived below, such as
    // walletAddress and isAuthenticated, are recomputed from the latest token and user each pass.
    val state by viewModel.uiState.collectAsState()
    val token by appState.accessToken.collectAsState()
    val user by appState.user.collectAsState()
    val allocationRefreshToken by appState.agentAllocationRefreshToken.collectAsState()
    // May be null or blank before the user is known; later effects and sections check for this
    // before using it.
    val walletAddress = appState.userAddress(user)
    val isAuthenticated = appState.isAuthenticated(token)
    // Plain remember keeps these across recompositions only, so the tab choice, modal flag and
    // filter reset when the composition is recreated.
    var agentsTab by remember { mutableStateOf(HomeAgentsTab.TOP) }
    var showAgentsActivity by remember { mutableStateOf(false) }
    var agentsActivityFilter by remember { mutableStateOf(AgentRepository.ActivityFeedFilter.ALL) }
    // Passed on to the funds transfer section only.
    val pkResolver = rememberPrivateKeyResolver()

    // Reports the modal as its own screen name while it is open, and "Home" otherwise.
    TrackCrashlyticsScreen(if (showAgentsActivity) "AgentsWorkingActivity" else "Home")

    // Restarts whenever the address changes; a null or blank address records nothing.
    LaunchedEffect(walletAddress) {
        if (!walletAddress.isNullOrBlank()) viewModel.trackFirstEntry(walletAddress)
    }
    // Fires once on entry and again each time the user signs in or out.
    LaunchedEffect(isAuthenticated) { viewModel.trackHomePageView(isAuthenticated) }
    // Changing either the wallet or the access token cancels any running load and starts a new
    // one; a new user name (a rename in the profile) becomes the greeting. The address and photo
    // the load returns are merged back into the shared user.
    LaunchedEffect(walletAddress, token, user?.displayName) {
        viewModel.load(walletAddress, token, user?.displayName, user?.photoURL) { address, photo ->
            appState.mergeUser(address, photo)
        }
    }
    // The counter is a trigger, not data: any change relaunches this effect, but a value of zero
    // or below skips the refresh, so only bumps above zero re-fetch asset stats with the wallet
    // and token current at launch.
    LaunchedEffect(allocationRefreshToken) {
        if (allocationRefreshToken > 0) {
            viewModel.refreshAssetStats(walletAddress, token)
        }
    }
    // A null photo from the view model leaves the shared user's photo untouched.
    LaunchedEffect(state.profilePhotoURL) {
        state.profilePhotoURL?.let { appState.mergeUser(photoURL = it) }
    }
    // Both lists empty, for example while loading, leaves the existing switcher list in place
    // instead of clearing it.
    LaunchedEffect(state.topAgents, state.agents) {
        if (state.topAgents.isNotEmpty() || state.agents.isNotEmpty()) {
            appState.updateAgentSwitcherAgents(
                AgentChatSession.buildSwitcherAgents(state.topAgents, state.agents),
            )
        }
    }

    // The loaded profile photo wins over the one stored on the shared user.
    DashboardShell(
        appState = appState,
        activeTab = DashboardTab.HOME,
        userPhotoURL = state.profilePhotoURL ?: appState.userPhotoURL(user),
        onNodes = onNodes,
        onStaking = onStaking,
        onAirdrop = onAirdrop,
        onNotifications = onNotifications,
    ) {
        DashboardScrollContainer {
            // One shared gap spaces every panel in the scroll column.
            Column(
                verticalArrangement = Arrangement.spacedBy(DashboardTheme.figmaPanelGap),
            ) {
        // Only an authenticated token unlocks the portfolio and daily outlook; guests get a
        // sign-in prompt in the same slot.
        if (isAuthenticated) {
            // Each score detail callback stays null until its detail has loaded, while the whale
            // score callback always exists and builds its payload from the current state when
            // tapped, so it can carry null bundles or a loading flag.
            PortfolioOverviewCard(
                displayName = state.displayName,
                totalBalance = state.totalBalance,
                walletHoldingsUsd = state.walletHoldingsUsd,
                agentAllocationsUsd = state.agentAllocationsUsd,
                walletOnChainUsd = state.walletOnChainUsd,
                virtualWalletUsd = state.virtualWalletUsd,
                agentRealUsd = state.agentRealUsd,
                agentVirtualUsd = state.agentVirtualUsd,
                agentAllocationsLoading = state.agentAllocationsLoading,
                pnlLine = state.pnlLine,
                pnlIsPositive = state.pnlIsPositive,
                socialScore = state.socialScore,
                activityScore = state.activityScore,
                riskScore = state.riskScore,
                socialProgress = state.socialProgress,
                activityProgress = state.activityProgress,
                riskProgress = state.riskProgress,
                whaleScore = state.whaleScore,
                totalConsumerScore = state.consumerScore?.totalScore,
                loginStreak = state.loginStreak,
                linkedinBadgeEarned = state.linkedinBadgeEarned,
                nodeBadgeEarned = state.nodeBadgeEarned,
                balanceLoading = state.balanceLoading,
                scoresLoading = state.scoresLoading,
                onGoWallet = onFinancial,
                onSeeScoreDetails = state.socialDetail?.let {
                    { onOpenScorePage(ScorePagePayload.Social(it)) }
                },
                onActivityScoreDetails = state.activityDetail?.let {
                    { onOpenScorePage(ScorePagePayload.Activity(it)) }
                },
                onRiskScoreDetails = state.riskDetail?.let {
                    { onOpenScorePage(ScorePagePayload.Risk(it)) }
                },
                onSeeWhaleScore = {
                    onOpenScorePage(
                        ScorePagePayload.Whale(
                            WhaleScorePagePayload(
                                bundle = state.consumerScore,
                                defiAssets = state.defiAssets,
                                social = state.socialDetail,
                                activity = state.activityDetail,
                                risk = state.riskDetail,
                                isPremium = state.isPremium,
                                isLoading = state.isLoading,
                                profilePhotoURL = state.profilePhotoURL ?: appState.userPhotoURL(user),
                            ),
                        ),
                    )
                },
            )
            // Marks the outlook read before opening its chat, so the read state is updated even
            // though navigation follows.
            DailyOutlookCard(
                isRead = state.dailyOutlookRead,
                onClick = {
                    viewModel.markDailyOutlookRead()
                    appState.openDailyOutlookChat()
                },
            )
        } else {
            // Guests only need the sign-in action here.
            GuestDashboardPortfolio(onSignIn = onSignIn)
        }

        // Shown for signed-in users and guests alike, below the portfolio slot, whenever the view
        // model reports an error.
        state.errorMessage?.let { err ->
            Text(
                text = err,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFFF9800).copy(alpha = 0.12f))
                    .padding(12.dp),
                color = Color(0xFFFF9800),
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Favorite add and remove run only with a non-null token, so taps are ignored when signed
        // out; opening a chat rebuilds the switcher list from the current top and user agent
        // lists.
        HomeAgentsTabbedSection(
            isAuthenticated = isAuthenticated,
            topAgents = state.topAgents,
            agents = state.agents,
            agentStatsById = state.assetStatsPayload.agentsById,
            virtualAgentStatsById = state.virtualAssetStatsPayload.agentsById,
            participantAgentIds = state.participantAgentIds,
            loading = state.agentsLoading,
            selectedTab = agentsTab,
            onSelectTab = { agentsTab = it },
            onAddFavorite = { agentId ->
                token?.let { viewModel.addTopAgentToMyAgents(agentId, it, walletAddress) }
            },
            onRemoveFavorite = { agentId ->
                token?.let { viewModel.removeFavorite(agentId, it, walletAddress) }
            },
            canRemoveFavorite = { row -> viewModel.canRemoveFavorite(row, walletAddress) },
            onChatWithAgent = { agent ->
                val switcherAgents = AgentChatSession.buildSwitcherAgents(state.topAgents, state.agents)
                appState.openAgentChat(agent = agent, switcherAgents = switcherAgents)
            },
            onExploreAgents = {
                appState.selectTab(DashboardTab.EXPLORE)
            },
        )

        // Both checks are needed, and the null check lets walletAddress be passed on as a non-null
        // string.
        if (isAuthenticated && walletAddress != null) {
            // Per-agent USD maps and the asset stats refresh counter come straight from the view
            // model state, so this section follows the same loads as the portfolio card.
            HomeFundsTransferSection(
                walletAddress = walletAddress,
                allocationToken = token,
                walletOnChainUsd = state.walletOnChainUsd,
                virtualWalletUsd = state.virtualWalletUsd,
                balanceLoading = state.balanceLoading,
                defiAssets = state.defiAssets,
                agents = state.assetStatsPayload.agents,
                agentVirtualUsdById = state.allocationVirtualUsd,
                agentRealUsdById = state.agentRealUsd,
                agentOnChainUsdById = state.tradingOnChainUsdByAgentId,
                agentsRefreshToken = state.assetStatsRefreshToken,
                onExploreAgents = { appState.selectTab(DashboardTab.EXPLORE) },
                topAgentsCatalog = state.agents,
                resolvePrivateKey = pkResolver,
            )

            // Profit figures prefer the dedicated real or virtual profit and fall back to the
            // payload's total; the invested flag is true if either the real or virtual payload
            // reports an investment. Expanding activity stores the chosen filter before opening
            // the modal so the modal starts on it.
            AgentsWorkingSection(
                stats = state.assetStats,
                assetHistory = state.assetStatsPayload.assetHistory,
                virtualAssetHistory = state.virtualAssetStatsPayload.assetHistory,
                profitHistory = state.assetStatsPayload.profitHistory,
                virtualProfitHistory = state.virtualAssetStatsPayload.profitHistory,
                realValueManagedUsd = state.assetStatsPayload.totalValueManagedUsd,
                virtualValueManagedUsd = state.virtualAssetStatsPayload.totalValueManagedUsd,
                realProfitUsd = state.assetStatsPayload.realProfitUsd
                    ?: state.assetStatsPayload.totalProfitUsd,
                virtualProfitUsd = state.virtualAssetStatsPayload.virtualProfitUsd
                    ?: state.virtualAssetStatsPayload.totalProfitUsd,
                hasInvestedInAgents = state.assetStatsPayload.hasInvestedInAgents ||
                    state.virtualAssetStatsPayload.hasInvestedInAgents,
                onExpandActivity = { filter ->
                    agentsActivityFilter = filter
                    showAgentsActivity = true
                },
                onSavvyChat = {
                    val switcherAgents = AgentChatSession.buildSwitcherAgents(
                        state.topAgents,
                        state.agents,
                    )
                    appState.openSavvyChat(
                        initialPrompt = SavvyStarterQuestions.questions.first(),
                        switcherAgents = switcherAgents,
                    )
                },
            )
        }
            }
        }
    }

    // Drawn after the shell rather than inside the scroll column, so the modal sits over the whole
    // dashboard.
    if (showAgentsActivity) {
        // Real and virtual activity rows merged, keeping the first row per id
        val activityPayload = state.assetStatsPayload.let { real ->
            real.copy(
                stats = state.assetStats,
                activityRows = (real.activityRows + state.virtualAssetStatsPayload.activityRows)
                    .distinctBy { it.id },
            )
        }
        // With real rows a and b and virtual rows b and c, the modal lists a, b from the real
        // payload, and c; dismissing only clears the flag, so the filter is kept for the next
        // opening.
        AgentsWorkingActivityModal(
            data = activityPayload,
            onDismiss = { showAgentsActivity = false },
            initialSideFilter = agentsActivityFilter,
        )
    }

}
