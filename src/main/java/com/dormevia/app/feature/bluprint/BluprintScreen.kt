/*
 * Renders the agent dashboard inside the shared dashboard shell: a header with a New Agent button,
 * four stat tiles, a row of status filter pills and a table of the user's agents, fed by
 * BluprintViewModel. Loading starts from the wallet address and access token. It runs again with
 * forceRefresh after the create-agent dialog closes, or after a launch sheet is dismissed with
 * success set. Two pieces of local state choose the overlays: showAgentBuilder opens a full-screen
 * CreateAgentScreen dialog, and a non-null launchAgentId opens LaunchAgentSheet, which
 * AgentSubscriptionViewModel drives. Creating an agent goes through requireAuth, which sends
 * guests to onLogin instead, while the table composables only draw rows and pass chat and launch
 * taps back up as callbacks.
 */
package com.dormevia.app.feature.bluprint

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.config.DashboardTab
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AppState
import com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel
import com.dormevia.app.feature.agentbuilder.CreateAgentScreen
import com.dormevia.app.feature.agentbuilder.LaunchAgentSheet
import com.dormevia.app.feature.agentchat.AgentAvatar
import com.dormevia.app.ui.components.AppShellBackground
import com.dormevia.app.ui.components.BluprintGuestEmptyView
import com.dormevia.app.ui.components.BluprintStatTile
import com.dormevia.app.ui.components.BluprintStatusBadge
import com.dormevia.app.ui.components.DashboardShell
import com.dormevia.app.ui.components.ExploreFilterPill
import com.dormevia.app.ui.components.GlassPanel
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.rememberPrivateKeyResolver
import kotlinx.coroutines.launch

/**
 * Filter pill labels, drawn left to right in this order; "All" must match the initial value of
 * activeTag so that one pill starts out selected.
 */
private val bluprintTags = listOf("All", "Test", "Pending", "Published")
/**
 * Dark tint shared by the icon and the label of the New Agent pill, so both stay readable on its
 * white fill.
 */
private val newAgentText = Color(0xFF10163A)

/**
 * Entry composable for the agents tab. Navigation goes out through the lambda parameters, and both
 * view models are scoped by Hilt to the current navigation entry.
 */
@Composable
fun BluprintScreen(
    appState: AppState,
    onNodes: () -> Unit,
    onStaking: () -> Unit,
    onAirdrop: () -> Unit,
    onCreateAgent: () -> Unit,
    onAgentChat: (agentId: String, query: String) -> Unit,
    onLogin: () -> Unit = {},
    onNotifications: () -> Unit = {},
    viewModel: BluprintViewModel = hiltViewModel(),
    launchViewModel: AgentSubscriptionViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    val launchState by launchViewModel.uiState.collectAsState()
    val token by appState.accessToken.collectAsState()
    val user by appState.user.collectAsState()
    // Recomputed from the token on every recomposition, so the click handlers below always see the
    // auth state of the latest composition.
    val isAuthenticated = appState.isAuthenticated(token)
    val pkResolver = rememberPrivateKeyResolver()
    val scope = rememberCoroutineScope()
    // Non-null while the launch sheet is open, holding the agentId that the sheet will launch. It
    // also decides the crash-tracking screen name.
    var launchAgentId by remember { mutableStateOf<String?>(null) }
    var showAgentBuilder by remember { mutableStateOf(false) }
    // Holds one of the bluprintTags strings. It is passed to filteredAgents and compared with each
    // pill to mark the selected one.
    var activeTag by remember { mutableStateOf("All") }
    // Nullable, as the elvis check in the launch handler shows. It is passed to load as is, so
    // load also runs for guests.
    val walletAddress = appState.userAddress(user)

    val scroll = rememberScrollState()
    val tagScroll = rememberScrollState()
    // The first true branch wins: with the builder open and a launch id also set, the reported
    // name is "CreateAgent", not "LaunchAgent".
    TrackCrashlyticsScreen(
        when {
            showAgentBuilder -> "CreateAgent"
            launchAgentId != null -> "LaunchAgent"
            else -> "Bluprint"
        },
    )

    // Keyed on both values, so load runs again whenever either one changes, for example when the
    // token goes from null to a value after login. This call leaves forceRefresh at its default,
    // unlike the reloads after the dialog or the sheet closes.
    LaunchedEffect(walletAddress, token) {
        viewModel.load(address = walletAddress, token = token)
    }

    DashboardShell(
        appState = appState,
        activeTab = DashboardTab.AGENTS,
        userPhotoURL = appState.userPhotoURL(user),
        onNodes = onNodes,
        onStaking = onStaking,
        onAirdrop = onAirdrop,
        onNotifications = onNotifications,
        content = {
            Box(
                modifier = Modifier.fillMaxSize(),
            ) {
                // The padding comes after verticalScroll, so it pads the scrolled content and
                // scrolls with it instead of framing a fixed viewport. The bottom inset lets the
                // last items scroll clear of the bottom bar.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scroll)
                        .padding(horizontal = DashboardTheme.contentPadding)
                        .padding(top = 8.dp, bottom = DashboardTheme.bottomNavScrollInset),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    GlassPanel(
                        modifier = Modifier.padding(start = 20.dp),
                        elevation = 18.dp,
                        bordered = true,
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(
                                    "Bluprint",
                                    color = DashboardTheme.textPrimary,
                                    fontSize = 28.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                Text(
                                    "Manage your trading and helper agents",
                                    color = DashboardTheme.textMuted,
                                    fontSize = 14.sp,
                                )
                            }
                            // Modifier order matters here: clip comes before background, so the
                            // white fill is rounded, and clickable comes before padding, so the
                            // whole pill, padding included, responds to taps.
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(50))
                                    .background(Color.White)
                                    .clickable {
                                        // Guests are sent to onLogin, and the click is neither
                                        // tracked nor does the builder open. The "header" label
                                        // tells this entry point apart from the "empty_state" one
                                        // further down.
                                        requireAuth(isAuthenticated, onLogin) {
                                            viewModel.trackCreateAgentClick("header")
                                            showAgentBuilder = true
                                        }
                                    }
                                    .padding(horizontal = 16.dp, vertical = 8.dp),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    Icons.Default.Add,
                                    contentDescription = null,
                                    tint = newAgentText,
                                    modifier = Modifier.size(14.dp),
                                )
                                Text(
                                    "New Agent",
                                    color = newAgentText,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }

                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Each tile gets weight 1f, so the two tiles in a row split its width
                            // equally.
                            BluprintStatTile(
                                value = uiState.stats.trading.toString(),
                                label = "Trading Agents",
                                modifier = Modifier.weight(1f),
                            )
                            BluprintStatTile(
                                value = uiState.stats.helpful.toString(),
                                label = "Helpful Agents",
                                modifier = Modifier.weight(1f),
                            )
                        }
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Two counts share one tile: testCount 3 and publishedCount 5 display
                            // as "3 / 5".
                            BluprintStatTile(
                                value = "${uiState.stats.testCount} / ${uiState.stats.publishedCount}",
                                label = "Testing / Published",
                                modifier = Modifier.weight(1f),
                            )
                            // totalPnl is shown as given, with no formatting here, in the
                            // money-green tone.
                            BluprintStatTile(
                                value = uiState.stats.totalPnl,
                                label = "Total P&L",
                                tone = DashboardTheme.moneyGreen,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }

                    // Has its own tagScroll state, so scrolling the pills sideways is independent
                    // of the page's vertical scroll.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(tagScroll),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Tapping a pill sets activeTag first, which recomposes the screen with
                        // the new filter, and then records the tag for tracking. Tapping the pill
                        // that is already selected sets the same value and tracks it again.
                        bluprintTags.forEach { tag ->
                            ExploreFilterPill(
                                label = tag,
                                selected = activeTag == tag,
                                onClick = {
                                    activeTag = tag
                                    viewModel.trackTagFilter(tag)
                                },
                            )
                        }
                    }

                    // Called during composition, so the filtered list is rebuilt on each
                    // recomposition from the current tag and uiState.
                    val agents = viewModel.filteredAgents(activeTag)
                    // The chat switcher is built from uiState.agents, the unfiltered list, so the
                    // active tag does not narrow it. For a launch, the sub-view-model is reset and
                    // then seeded from the agent, and launchAgentId is set last, so the sheet only
                    // composes after both calls.
                    BluprintAgentTable(
                        agents = agents,
                        isLoading = uiState.isLoading,
                        statusFor = viewModel::statusTag,
                        onCreate = {
                            requireAuth(isAuthenticated, onLogin) {
                                // Same gate as the header button, but tracked as "empty_state"
                                // because it comes from the empty table.
                                viewModel.trackCreateAgentClick("empty_state")
                                showAgentBuilder = true
                            }
                        },
                        onOpenChat = { agent ->
                            viewModel.trackAgentUseClick(agent)
                            val switcher = AgentChatSession.buildSwitcherAgents(uiState.agents, emptyList())
                            appState.openAgentChat(agent, switcher)
                        },
                        onLaunch = { agent ->
                            viewModel.trackAgentLaunchClick(agent)
                            launchViewModel.reset()
                            launchViewModel.initFromParticipant(agent)
                            launchAgentId = agent.agentId
                        },
                    )
                    // The error text appears under the table only while errorMessage is non-null.
                    // The table above is still drawn with whatever agents are loaded.
                    uiState.errorMessage?.let { message ->
                        Text(
                            message,
                            color = DashboardTheme.moneyRed,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        },
    )

    // Both exits from the builder, system dismissal and the screen's own back action, close it and
    // reload with forceRefresh = true. Without this reload the list would keep its earlier
    // contents after the builder closes.
    if (showAgentBuilder) {
        // usePlatformDefaultWidth = false lets the dialog content span the full screen width
        // instead of the platform's default dialog width.
        Dialog(
            onDismissRequest = {
                showAgentBuilder = false
                viewModel.load(address = walletAddress, token = token, forceRefresh = true)
            },
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
            ),
        ) {
            // A Box stacks its children in order, so AppShellBackground is painted first and
            // CreateAgentScreen is drawn on top of it over the opaque fallback color.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(DashboardTheme.backgroundFallback),
                contentAlignment = Alignment.TopStart,
            ) {
                AppShellBackground()
                CreateAgentScreen(
                    appState = appState,
                    onBack = {
                        showAgentBuilder = false
                        viewModel.load(address = walletAddress, token = token, forceRefresh = true)
                    },
                    onLogin = onLogin,
                )
            }
        }
    }

    // The sheet is shown exactly while launchAgentId is non-null. The captured launchId is the
    // agent passed to submitLaunchWithPrivateKey. If either the wallet address or the token is
    // missing, onLaunch returns without launching anything.
    launchAgentId?.let { launchId ->
        LaunchAgentSheet(
            state = launchState,
            onField = launchViewModel::update,
            onNext = { launchViewModel.nextStep() },
            onLaunch = {
                val wallet = appState.userAddress(user) ?: return@LaunchAgentSheet
                val currentToken = token ?: return@LaunchAgentSheet
                scope.launch {
                    // Runs in the scope from rememberCoroutineScope, so it is cancelled if
                    // BluprintScreen leaves composition. The wallet and token it receives are the
                    // values read at the moment of the tap.
                    submitLaunchWithPrivateKey(
                        resolver = pkResolver,
                        wallet = wallet,
                        model = launchViewModel,
                        agentId = launchId,
                        tag = currentToken,
                    )
                }
            },
            onDismiss = {
                if (launchState.success) {
                    // Only a successful launch triggers a reload. Dismissing after a failure or
                    // without launching closes the sheet and resets the launch state without
                    // refetching.
                    viewModel.load(address = walletAddress, token = token, forceRefresh = true)
                }
                launchAgentId = null
                launchViewModel.reset()
            },
            onClearError = launchViewModel::clearError,
        )
    }
}

/**
 * Runs action only for an authenticated user, and otherwise calls onLogin alone. The action is not
 * queued to run after login, so the user has to tap again.
 */
private fun requireAuth(isAuthenticated: Boolean, onLogin: () -> Unit, action: () -> Unit) {
    if (isAuthenticated) {
        action()
    } else {
        onLogin()
    }
}

/**
 * Shows a header row and then one of three bodies: a spinner, the empty view, or the agent rows.
 * Taps are forwarded through the callbacks and never handled here.
 */
@Composable
private fun BluprintAgentTable(
    agents: List<WalletApi.ParticipantAgent>,
    isLoading: Boolean,
    statusFor: (WalletApi.ParticipantAgent) -> String,
    onCreate: () -> Unit,
    onOpenChat: (WalletApi.ParticipantAgent) -> Unit,
    onLaunch: (WalletApi.ParticipantAgent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DashboardTheme.cardRadius))
            .background(DashboardTheme.listSurface)
            .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(DashboardTheme.cardRadius)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header's fixed widths of 120, 90 and 56 dp match the name, status and PnL cells of
        // BluprintAgentRow, and Category takes the remaining space.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF080913))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                "Agent",
                modifier = Modifier.width(120.dp),
                color = DashboardTheme.tableHeaderLabel,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                "Status",
                modifier = Modifier.width(90.dp),
                color = DashboardTheme.tableHeaderLabel,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                "Category",
                modifier = Modifier.weight(1f),
                color = DashboardTheme.tableHeaderLabel,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
            Text(
                "PnL",
                modifier = Modifier.width(56.dp),
                color = DashboardTheme.tableHeaderLabel,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        when {
            // The branch order makes loading win: while isLoading is true the spinner replaces the
            // rows, even if agents already holds data.
            isLoading -> Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(24.dp),
                    color = Color.White,
                )
            }
            // A finished load with no matching agents, for example an empty filter result, shows
            // this view, and its create action runs through the caller's auth-gated onCreate.
            agents.isEmpty() -> BluprintGuestEmptyView(onCreate)
            else -> {
                // The rows sit in a 520 dp column inside a horizontal scroll, so on narrow screens
                // the table scrolls sideways instead of squeezing the columns. The scroll state is
                // remembered inside this branch, so it starts again at zero each time the branch
                // re-enters composition.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(
                        modifier = Modifier.width(520.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // statusFor is evaluated once per agent per composition, and its string
                        // drives both the badge and the Launch link in the row.
                        agents.forEach { agent ->
                            val status = statusFor(agent)
                            BluprintAgentRow(
                                agent = agent,
                                status = status,
                                onOpenChat = { onOpenChat(agent) },
                                onLaunch = { onLaunch(agent) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one table row followed by a thin divider. Only the name cell and, for test agents, the
 * Launch text are clickable.
 */
@Composable
private fun BluprintAgentRow(
    agent: WalletApi.ParticipantAgent,
    status: String,
    onOpenChat: () -> Unit,
    onLaunch: () -> Unit,
) {
    // Lowercased so that status strings differing only in case, such as "Test" and "TEST", both
    // match the "test" branch below and give the badge the same value.
    val normalizedStatus = status.lowercase()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only this name cell opens the chat, so taps on the status, category or PnL cells do
            // nothing.
            Row(
                modifier = Modifier
                    .width(120.dp)
                    .clickable(onClick = onOpenChat),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AgentAvatar(
                    icon = agent.icon,
                    agentId = agent.agentId,
                    modifier = Modifier.size(36.dp),
                )
                Text(
                    agent.name,
                    modifier = Modifier.weight(1f),
                    color = DashboardTheme.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
            Box(
                modifier = Modifier.width(90.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                BluprintStatusBadge(normalizedStatus)
            }
            // A null category shows an em dash, so the column never looks blank.
            Text(
                agent.category ?: "—",
                modifier = Modifier.weight(1f),
                color = DashboardTheme.textMuted,
                fontSize = 12.sp,
                maxLines = 1,
            )
            // The PnL column shows no value: "test" agents get a tappable Launch link in that
            // slot, and every other status shows "--".
            when (normalizedStatus) {
                "test" -> Text(
                    "Launch",
                    modifier = Modifier
                        .width(56.dp)
                        .clickable(onClick = onLaunch),
                    color = DashboardTheme.accentStrong,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
                else -> Text(
                    "--",
                    modifier = Modifier.width(56.dp),
                    color = DashboardTheme.textMuted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // A 1 dp strip of 4% white, inset 14 dp on both sides, separates consecutive rows. It is
        // drawn after the last row as well.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 0.dp)
                .height(1.dp)
                .background(Color.White.copy(alpha = 0.04f)),
        )
    }
}
