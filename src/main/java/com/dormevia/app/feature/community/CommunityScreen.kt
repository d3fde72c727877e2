/*
 * Shows the community tab inside the dashboard shell as one lazy list. Its body switches between a
 * ranked leaderboard, a live feed of trades and new agents, and a ranked competition list. State
 * flows one way: the view model's uiState is collected here, and every tab, chip, page and retry
 * tap goes back to the view model, which holds the tab, period, page, loading and error fields.
 * Loading is keyed on the user's address and access token, so a change of either reloads the data.
 * Both ranked views share rankedList, and every row, tappable or not, is drawn by CommunityRow.
 */
package com.dormevia.app.feature.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import com.dormevia.app.core.config.DashboardTab
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.network.AgentCommunityApi
import com.dormevia.app.core.state.AppState
import com.dormevia.app.ui.components.DashboardShell
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Period keys offered as leaderboard filter chips. Each is compared by equality with
 * uiState.period to mark the selected chip, and is shown upper-cased, so "7d" reads "7D".
 */
private val periods = listOf("1d", "7d", "30d", "all")

/** Community tab: the trading-agent leaderboard, the live feed and the competition. */
@Composable
fun CommunityScreen(
    appState: AppState,
    onNodes: () -> Unit,
    onStaking: () -> Unit,
    onAirdrop: () -> Unit,
    onCreateAgent: () -> Unit,
    onAgentChat: (String, String) -> Unit,
    onNotifications: () -> Unit = {},
    viewModel: CommunityViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("Community")
    // Each emission from the three collected flows recomposes the screen. The address is derived
    // from the current user on every recomposition rather than stored.
    val uiState by viewModel.uiState.collectAsState()
    val token by appState.accessToken.collectAsState()
    val user by appState.user.collectAsState()
    val address = appState.userAddress(user)

    // Runs on first composition, then again whenever address or token changes, cancelling the run
    // still in progress.
    LaunchedEffect(address, token) { viewModel.load(address, token) }

    DashboardShell(
        appState = appState,
        activeTab = DashboardTab.COMMUNITY,
        userPhotoURL = appState.userPhotoURL(user),
        onNodes = onNodes,
        onStaking = onStaking,
        onAirdrop = onAirdrop,
        onNotifications = onNotifications,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SectionTitle("Community", "Trading agents built by the community")
                    Spacer(Modifier.weight(1f))
                    // The weighted spacer takes the free width, which pushes the create button to
                    // the right edge.
                    Button(onClick = onCreateAgent, content = ComposableSingletonsCommunityScreenKt.createAgentButtonContent)
                }
            }
            // Switches the dashboard to the agents tab through AppState instead of navigating from
            // this screen.
            item { TextButton(onClick = { appState.selectTab(DashboardTab.AGENTS) }) { Text(DashboardTab.AGENTS.label) } }
            item {
                // TabRow picks the selected tab by enum ordinal, and the tabs below are emitted in
                // CommunityTab.entries order, so the index and the tabs stay aligned. Labels
                // capitalise the enum name, so LEADERBOARD reads "Leaderboard".
                TabRow(selectedTabIndex = uiState.tab.ordinal, containerColor = Color.Transparent, contentColor = Color.White) {
                    CommunityTab.entries.forEach { tab ->
                        Tab(
                            selected = uiState.tab == tab,
                            onClick = { viewModel.selectTab(tab) },
                            text = { Text(tab.name.lowercase().replaceFirstChar { it.uppercase() }) },
                        )
                    }
                }
            }
            // The error row sits above every tab's content. Retry passes both address and token,
            // while the period and page callbacks pass only the address.
            uiState.errorMessage?.let { message ->
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(message, color = DashboardTheme.moneyRed, fontSize = 13.sp, modifier = Modifier.weight(1f))
                        TextButton(onClick = { viewModel.retry(address, token) }) { Text("Retry") }
                    }
                }
            }
            when (uiState.tab) {
                CommunityTab.LEADERBOARD -> {
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The chip is not stored locally. Selecting sends the period with the
                            // address, and the highlight returns through uiState.period.
                            periods.forEach { period ->
                                FilterChip(
                                    selected = uiState.period == period,
                                    onClick = { viewModel.selectPeriod(period, address) },
                                    label = { Text(period.uppercase()) },
                                )
                            }
                        }
                    }
                    rankedList(
                        loading = uiState.isLoadingLeaderboard,
                        rows = uiState.leaderboardItems,
                        page = uiState.leaderboardPage,
                        total = uiState.leaderboardTotal,
                        onPage = { viewModel.changePage(it, address) },
                        onAgentChat = onAgentChat,
                    )
                }
                CommunityTab.LIVE -> {
                    // The header stays visible while loading. Five skeletonItem entries replace
                    // the feed until isLoadingLive is false.
                    item(content = ComposableSingletonsCommunityScreenKt.latestActionsHeader)
                    if (uiState.isLoadingLive) {
                        items(5, itemContent = ComposableSingletonsCommunityScreenKt.skeletonItem)
                    } else {
                        // Keys are prefixed with "trade-" and "agent-" because trades and agents
                        // share this LazyColumn, and lazy-list keys must be unique. For example,
                        // trade id "42" and agent id "42" become "trade-42" and "agent-42" instead
                        // of clashing.
                        items(uiState.trades, key = { "trade-" + it.id }) { trade -> TradeRow(trade) }
                        // When the agent list is empty, the whole New Agents block is left out,
                        // title included.
                        if (uiState.agents.isNotEmpty()) {
                            item { SectionTitle("New Agents", "Recently created by the community") }
                            items(uiState.agents, key = { "agent-" + it.agentId }) { agent ->
                                CommunityRow(
                                    title = agent.displayName,
                                    subtitle = agent.description,
                                    trailing = agent.category,
                                    onClick = { onAgentChat(agent.agentId, agent.displayName) },
                                )
                            }
                        }
                    }
                }
                // Competition passes the same changePage call as the leaderboard, with no tab
                // argument, so the screen does not say which list is being paged.
                CommunityTab.COMPETITION -> rankedList(
                    loading = uiState.isLoadingCompetition,
                    rows = uiState.competitionItems,
                    page = uiState.competitionPage,
                    total = uiState.competitionTotal,
                    onPage = { viewModel.changePage(it, address) },
                    onAgentChat = onAgentChat,
                )
            }
        }
    }
}

/**
 * This is an extension on LazyListScope, so the ranked rows and the pager join the caller's list
 * as separate items rather than forming a nested scrolling list. While loading, it emits only five
 * skeletonItem entries and returns early, so the pager row is hidden too. Rows are keyed by
 * agentId, which must therefore be unique within one page.
 */
private fun LazyListScope.rankedList(
    loading: Boolean,
    rows: List<AgentCommunityApi.LeaderboardItem>,
    page: Int,
    total: Int,
    onPage: (Int) -> Unit,
    onAgentChat: (String, String) -> Unit,
) {
    if (loading) {
        items(5, itemContent = ComposableSingletonsCommunityScreenKt.skeletonItem)
        return
    }
    // The title puts the rank before the name with two spaces: rank 3 and name "Alpha" give "#3
    // Alpha". The profit rate is shown as given, with "%" appended.
    items(rows, key = { it.agentId }) { row ->
        CommunityRow(
            title = "#${row.rank}  ${row.displayName}",
            subtitle = "Value $${row.totalValueUsd} · ${row.investorCount} investors",
            trailing = "${row.profitRate}%",
            onClick = { onAgentChat(row.agentId, row.displayName) },
        )
    }
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Previous and Next send -1 and 1 to onPage and are never disabled here, so this list
            // does not check whether it is already on the first or last page.
            TextButton(onClick = { onPage(-1) }) { Text("Previous") }
            // The page count assumes ten rows per page and rounds up. A total of 25 gives (25 + 9)
            // / 10 = 3 and a total of 20 gives 2. A total of 0 gives 0, which maxOf lifts to 1 so
            // the label never reads "of 0".
            Text("Page $page of ${maxOf(1, (total + 9) / 10)}", color = DashboardTheme.textMuted, fontSize = 13.sp)
            TextButton(onClick = { onPage(1) }) { Text("Next") }
        }
    }
}

@Composable
private fun TradeRow(trade: AgentCommunityApi.CommunityTrade) {
    // Trades pass a null onClick, so trade rows take no taps. The subtitle reads side, amount in
    // and token in, then an arrow, then amount out and token out.
    CommunityRow(
        title = trade.agentDisplayName,
        subtitle = "${trade.side} ${trade.amountIn} ${trade.tokenInSymbol} → ${trade.amountOut} ${trade.tokenOutSymbol}",
        trailing = trade.createdAt,
        onClick = null,
    )
}

@Composable
private fun CommunityRow(title: String, subtitle: String, trailing: String, onClick: (() -> Unit)?) {
    // Modifier order matters here. The rounded background is drawn first, then the optional
    // clickable covers the whole card, and padding comes last so it insets only the content. When
    // onClick is null, the plain Modifier leaves the row with no click handling or ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DashboardTheme.glassSurface, RoundedCornerShape(12.dp))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes the remaining width, so the trailing text keeps its natural width
        // at the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
            Text(subtitle, color = DashboardTheme.textMuted, fontSize = 12.sp)
        }
        Text(trailing, color = DashboardTheme.textSecondary, fontSize = 12.sp)
    }
}

/** Placeholder row shown while a community list loads. */
@Composable
internal fun CommunitySkeleton() {
    // Fixed 56dp height with a faint translucent white fill on a rounded shape, matching the 12dp
    // corners of CommunityRow.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(12.dp)),
    )
}

/**
 * Bold title over a muted subtitle, used for the list header and the New Agents block.
 */
@Composable
internal fun SectionTitle(title: String, subtitle: String) {
    Column {
        Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = DashboardTheme.textMuted, fontSize = 12.sp)
    }
}
