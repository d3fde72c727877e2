/*
 * Builds the home dashboard's cards: the signed-in portfolio card, its guest counterpart, the
 * tabbed agent list and the agents working summary. Each card is a FigmaGlassCard that receives
 * ready-made values and callbacks, so none keeps state of its own. Loading flags swap parts of a
 * card for skeletons. Two internal helpers feed the working summary's chart: one merges real and
 * virtual daily profits onto a shared date list, and the other picks a y axis for the merged
 * values.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.theme.DashboardTheme
import kotlin.math.abs

/**
 * The signed-in home card: name, total balance with its breakdown, PnL, the three score rings, the
 * whale score orb, streak and badges, and the wallet button.
 */
@Composable
fun PortfolioOverviewCard(
    displayName: String,
    totalBalance: String,
    walletHoldingsUsd: Double?,
    agentAllocationsUsd: Double,
    walletOnChainUsd: Double,
    virtualWalletUsd: Double,
    agentRealUsd: Double,
    agentVirtualUsd: Double,
    agentAllocationsLoading: Boolean,
    pnlLine: String,
    pnlIsPositive: Boolean,
    socialScore: String,
    activityScore: String,
    riskScore: String,
    socialProgress: Float,
    activityProgress: Float,
    riskProgress: Float,
    whaleScore: String,
    totalConsumerScore: Double?,
    loginStreak: Int,
    linkedinBadgeEarned: Boolean,
    nodeBadgeEarned: Boolean,
    balanceLoading: Boolean,
    scoresLoading: Boolean,
    onGoWallet: () -> Unit,
    onSeeScoreDetails: (() -> Unit)?,
    onActivityScoreDetails: (() -> Unit)?,
    onRiskScoreDetails: (() -> Unit)?,
    onSeeWhaleScore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each block reads only its own flags. balanceLoading hides the total and also marks the
    // wallet side of the breakdown as loading, while scoresLoading replaces all four score
    // circles.
    FigmaGlassCard(modifier = modifier.fillMaxWidth(), padding = 16.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Hi, $displayName", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                // A streak of zero or below shows no pill.
                if (loginStreak > 0) {
                    Text(
                        "$loginStreak-day streak",
                        modifier = Modifier.clip(RoundedCornerShape(50)).background(DashboardTheme.streakPillBg).padding(horizontal = 8.dp, vertical = 2.dp),
                        color = DashboardTheme.newBadgeRed,
                        fontSize = 11.sp,
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                GradientTitleText("Total Balance", 12.sp, fontWeight = FontWeight.Normal)
                // The on-chain wallet value is passed as the breakdown's real wallet amount, and
                // the virtual wallet value as its virtual amount.
                BalanceBreakdownInfoIcon(
                    walletHoldingsUsd = walletHoldingsUsd,
                    agentAllocationsUsd = agentAllocationsUsd,
                    walletRealUsd = walletOnChainUsd,
                    walletVirtualUsd = virtualWalletUsd,
                    agentRealUsd = agentRealUsd,
                    agentVirtualUsd = agentVirtualUsd,
                    walletHoldingsLoading = balanceLoading,
                    agentAllocationsLoading = agentAllocationsLoading,
                )
            }
            if (balanceLoading) {
                SkeletonBox(Modifier.size(width = 160.dp, height = 32.dp), RoundedCornerShape(6.dp))
            } else {
                Text(totalBalance, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            }
            Text(pnlLine, color = if (pnlIsPositive) DashboardTheme.moneyGreen else DashboardTheme.moneyRed, fontSize = 13.sp)
            // Four skeleton circles stand in for the three rings plus the whale orb, keeping the
            // row's layout while scores load.
            if (scoresLoading) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    repeat(4) { SkeletonCircle(56.dp) }
                }
            } else {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // A null detail callback leaves that ring untappable, because
                    // CircularScoreRing adds clickable only when a callback is given.
                    CircularScoreRing("Social", socialScore, socialProgress, DashboardTheme.scoreSocial, onSeeScoreDetails, 56.dp)
                    CircularScoreRing("Activity", activityScore, activityProgress, DashboardTheme.scoreActivity, onActivityScoreDetails, 56.dp)
                    CircularScoreRing("Risk", riskScore, riskProgress, DashboardTheme.scoreRisk, onRiskScoreDetails, 56.dp)
                    // A missing total consumer score is drawn as 0.0, and the whale orb is always
                    // tappable.
                    WhaleScoreCircleView(
                        scoreText = whaleScore,
                        totalScore = totalConsumerScore ?: 0.0,
                        size = 56.dp,
                        modifier = Modifier.clickable(onClick = onSeeWhaleScore),
                    )
                }
            }
            // The badge row is laid out only when at least one badge is earned, so the column's
            // spacing adds no empty gap.
            if (linkedinBadgeEarned || nodeBadgeEarned) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (linkedinBadgeEarned) PortfolioBadge("LinkedIn")
                    if (nodeBadgeEarned) PortfolioBadge("Node")
                }
            }
            Button(
                onClick = onGoWallet,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
            ) {
                Text("Go wallet", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * A pill label for an earned badge, in the accent colour on the title pill background.
 */
@Composable
private fun PortfolioBadge(label: String) {
    Text(
        label,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(DashboardTheme.titlePillBg).padding(horizontal = 8.dp, vertical = 2.dp),
        color = DashboardTheme.accent,
        fontSize = 11.sp,
    )
}

/**
 * Takes no data or loading flags; its only action is onSignIn.
 */
@Composable
fun GuestDashboardPortfolio(onSignIn: () -> Unit, modifier: Modifier = Modifier) {
    FigmaGlassCard(modifier = modifier.fillMaxWidth(), padding = 16.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            GradientTitleText("Welcome to DormeVia", 20.sp)
            Text("Sign in to see your portfolio, scores and agents.", color = DashboardTheme.textMuted, fontSize = 13.sp)
            Button(
                onClick = onSignIn,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
            ) {
                Text("Sign In", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Top agents and the user's own agents under two tabs. Top rows offer adding to My Agents, own rows
 * offer removal where allowed, and tapping a row opens the chat with that agent.
 */
@Composable
fun HomeAgentsTabbedSection(
    isAuthenticated: Boolean,
    topAgents: List<WalletApi.ParticipantAgent>,
    agents: List<WalletApi.ParticipantAgent>,
    agentStatsById: Map<String, AgentRepository.AssetStatsAgentRow>,
    virtualAgentStatsById: Map<String, AgentRepository.AssetStatsAgentRow>,
    participantAgentIds: Set<String>,
    loading: Boolean,
    selectedTab: HomeAgentsTab,
    onSelectTab: (HomeAgentsTab) -> Unit,
    onAddFavorite: (String) -> Unit,
    onRemoveFavorite: (String) -> Unit,
    canRemoveFavorite: (WalletApi.ParticipantAgent) -> Boolean,
    onChatWithAgent: (WalletApi.ParticipantAgent) -> Unit,
    onExploreAgents: () -> Unit,
    modifier: Modifier = Modifier,
) {
    FigmaGlassCard(modifier = modifier.fillMaxWidth(), padding = 12.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Labels compare only with TOP, so any other tab, including MY, is labelled My Agents.
            FigmaSegmentMenu(
                menuItems = HomeAgentsTab.entries,
                selectedItem = selectedTab,
                onSelect = onSelectTab,
                itemLabel = { if (it == HomeAgentsTab.TOP) "Top Agents" else "My Agents" },
            )
            val rows = if (selectedTab == HomeAgentsTab.TOP) topAgents else agents
            // The branches are checked in order. Loading wins even for a guest on My Agents. A
            // guest on My Agents then gets the sign-in prompt before any empty check. Only after
            // that does an empty list show the explore link.
            when {
                loading -> repeat(3) { SkeletonBox(Modifier.fillMaxWidth().height(44.dp), RoundedCornerShape(8.dp)) }
                selectedTab == HomeAgentsTab.MY && !isAuthenticated ->
                    Text("Sign in to see your agents.", color = DashboardTheme.textMuted, fontSize = 13.sp)
                rows.isEmpty() -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("No agents yet.", color = DashboardTheme.textMuted, fontSize = 13.sp)
                    Text(
                        "Explore Agents",
                        modifier = Modifier.clickable(onClick = onExploreAgents),
                        color = DashboardTheme.accentStrong,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                else -> rows.forEachIndexed { index, agent ->
                    val key = agent.agentId.trim().lowercase()
                    // Both stats maps are looked up by the trimmed, lowercased id, so an agentId
                    // of " Alpha-1 " reads entries stored under "alpha-1". The row's balance is
                    // the real and virtual totals added together.
                    val balanceUsd = AgentRepository.parseUSDAmount(agentStatsById[key]?.totalValueUsd) +
                        AgentRepository.parseUSDAmount(virtualAgentStatsById[key]?.totalValueUsd)
                    // Guests get no action. On the Top tab, an agent not yet in
                    // participantAgentIds gets a plus, and this check uses the raw agentId, not
                    // the normalised key. On the My tab, the minus shows only where
                    // canRemoveFavorite allows it.
                    val action: Pair<String, () -> Unit>? = when {
                        !isAuthenticated -> null
                        selectedTab == HomeAgentsTab.TOP && agent.agentId !in participantAgentIds -> "+" to { onAddFavorite(agent.agentId) }
                        selectedTab == HomeAgentsTab.MY && canRemoveFavorite(agent) -> "−" to { onRemoveFavorite(agent.agentId) }
                        else -> null
                    }
                    // Ranks follow list position and start at 1.
                    HomeAgentRow(index + 1, agent, balanceUsd, action, onClick = { onChatWithAgent(agent) })
                }
            }
        }
    }
}

/**
 * One agent line: rank, avatar with the default agent avatar as fallback, name and APY, balance,
 * and an optional round action button. The action button has its own clickable, so tapping it runs
 * the action rather than the row's chat click.
 */
@Composable
private fun HomeAgentRow(
    rank: Int,
    agent: WalletApi.ParticipantAgent,
    balanceUsd: Double,
    action: Pair<String, () -> Unit>?,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("$rank", color = DashboardTheme.rankLabel, fontSize = 12.sp)
        RemoteAvatarImage(url = agent.icon, modifier = Modifier.size(28.dp).clip(CircleShape), fallbackPath = ImageAsset.defaultAgentAvatar)
        Column(Modifier.weight(1f)) {
            Text(agent.name, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium, maxLines = 1)
            // A null APY shows APY --.
            Text(agent.apy?.let { "APY " + NumberFormat.separator(it, 2) + "%" } ?: "APY --", color = DashboardTheme.exploreRoiLabel, fontSize = 11.sp)
        }
        // A balance of zero or below is not shown.
        if (balanceUsd > 0.0) Text("$" + NumberFormat.separator(balanceUsd, 2), color = Color.White, fontSize = 12.sp)
        action?.let { (label, run) ->
            Box(
                Modifier.size(28.dp).clip(CircleShape).background(DashboardTheme.titlePillBg).clickable(onClick = run),
                contentAlignment = Alignment.Center,
            ) {
                Text(label, color = Color.White, fontSize = 14.sp)
            }
        }
    }
}

/**
 * What the user's agents are doing: today's trades and alerts, value managed, real and virtual
 * profit, the daily profit chart, the activity links and the Savvy chat button.
 */
@Composable
fun AgentsWorkingSection(
    stats: AgentRepository.DashboardAssetStats,
    assetHistory: List<AgentRepository.AssetHistoryPoint>,
    virtualAssetHistory: List<AgentRepository.AssetHistoryPoint>,
    profitHistory: List<AgentRepository.ProfitHistoryPoint>,
    virtualProfitHistory: List<AgentRepository.ProfitHistoryPoint>,
    realValueManagedUsd: Double,
    virtualValueManagedUsd: Double,
    realProfitUsd: String?,
    virtualProfitUsd: String?,
    hasInvestedInAgents: Boolean,
    onExpandActivity: (AgentRepository.ActivityFeedFilter) -> Unit,
    onSavvyChat: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The counts row always shows; everything after it depends on hasInvestedInAgents and on
    // whether any profit history exists.
    FigmaGlassCard(modifier = modifier.fillMaxWidth(), padding = 16.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                GradientTitleText("Agents Working", 16.sp, Modifier.weight(1f))
                IconButton(onClick = { onExpandActivity(AgentRepository.ActivityFeedFilter.ALL) }) {
                    ComposableSingletonsDashboardUIComponents.activityIcon()
                }
            }
            // Trades and alerts open the activity feed filtered to transactions or to
            // notifications. The active agent count has no click handler.
            Row(Modifier.fillMaxWidth()) {
                WorkingStat("Trades today", stats.tradesToday, Modifier.weight(1f)) { onExpandActivity(AgentRepository.ActivityFeedFilter.TRANSACTIONS) }
                WorkingStat("Alerts sent", stats.alertsSent, Modifier.weight(1f)) { onExpandActivity(AgentRepository.ActivityFeedFilter.NOTIFICATIONS) }
                WorkingStat("Active agents", stats.activeAgentCount.toString(), Modifier.weight(1f), null)
            }
            if (!hasInvestedInAgents) {
                Text("Your agents have no funds at work yet.", color = DashboardTheme.textMuted, fontSize = 13.sp)
                Button(
                    onClick = onSavvyChat,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
                    content = ComposableSingletonsDashboardUIComponents.learnAboutAgentsLabel,
                )
                // Leaves the Column lambda early, so the value and profit stats, the chart and the
                // second button are not drawn for a user with nothing invested.
                return@Column
            }
            Row(Modifier.fillMaxWidth()) {
                // Value managed adds the real and virtual amounts; each profit string goes through
                // parseUSDAmount before formatting.
                WorkingStat("Value managed", "$" + NumberFormat.separator(realValueManagedUsd + virtualValueManagedUsd, 2), Modifier.weight(1f), null)
                WorkingStat("Real profit", "$" + NumberFormat.separator(AgentRepository.parseUSDAmount(realProfitUsd), 2), Modifier.weight(1f), null)
                WorkingStat("Virtual profit", "$" + NumberFormat.separator(AgentRepository.parseUSDAmount(virtualProfitUsd), 2), Modifier.weight(1f), null)
            }
            val aligned = alignAgentsProfitHistories(profitHistory, virtualProfitHistory)
            // The chart needs at least one aligned date. With none, the placeholder text shows
            // only when both asset histories are also empty, so asset history without profit data
            // leaves this spot blank.
            if (aligned.dates.isNotEmpty()) {
                // One axis is computed over the real and virtual values together, so both lines
                // share a single scale.
                val axis = agentsWorkingYAxis(aligned.realValues + aligned.virtualValues)
                DualProfitLineChart(
                    dates = aligned.dates,
                    realValues = aligned.realValues,
                    virtualValues = aligned.virtualValues,
                    yMin = axis.min,
                    yMax = axis.max,
                    yInterval = axis.interval,
                    showReturnChart = true,
                    isoDates = aligned.isoDates,
                )
            } else if (assetHistory.isEmpty() && virtualAssetHistory.isEmpty()) {
                Text("No profit history yet.", color = DashboardTheme.textMuted, fontSize = 12.sp)
            }
            Button(
                onClick = onSavvyChat,
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
                content = ComposableSingletonsDashboardUIComponents.learnAboutAgentsLabel,
            )
        }
    }
}

/**
 * Shows a label over a value. The caller's modifier carries the row weight, and clickable is added
 * to it only when onClick is given.
 */
@Composable
private fun WorkingStat(label: String, value: String, modifier: Modifier, onClick: (() -> Unit)?) {
    Column(
        modifier = if (onClick != null) modifier.clickable(onClick = onClick) else modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(label, color = DashboardTheme.textMuted, fontSize = 11.sp)
        Text(value, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Real and virtual daily profits on the union of their dates, in date order; a missing day is 0. */
internal fun alignAgentsProfitHistories(
    real: List<AgentRepository.ProfitHistoryPoint>,
    virtual: List<AgentRepository.ProfitHistoryPoint>,
): AlignedAgentsProfitHistories {
    // associate keeps the last point for a repeated date, so each date maps to one parsed amount
    // in each series.
    val realByDate = real.associate { it.date to AgentRepository.parseUSDAmount(it.profitUsd) }
    val virtualByDate = virtual.associate { it.date to AgentRepository.parseUSDAmount(it.profitUsd) }
    // The union of dates is sorted in natural order and also mapped to chart labels, while
    // isoDates keeps the raw keys. For example, real d1 5 and d3 2 with virtual d2 1 and d3 4 give
    // dates d1, d2, d3, real values 5, 0, 2 and virtual values 0, 1, 4.
    val isoDates = (realByDate.keys + virtualByDate.keys).sorted()
    return AlignedAgentsProfitHistories(
        isoDates = isoDates,
        dates = isoDates.map(::formatChartDateLabel),
        realValues = isoDates.map { realByDate[it] ?: 0.0 },
        virtualValues = isoDates.map { virtualByDate[it] ?: 0.0 },
    )
}

/** A zero-based axis up to a rounded peak, reaching below zero only when a value does. */
internal fun agentsWorkingYAxis(values: List<Double>): AgentsWorkingYAxis {
    // The peak is clamped to zero before rounding, so an empty or all-negative list still gets a
    // top of niceAxisMax(0.0).
    val max = niceAxisMax(values.maxOrNull()?.coerceAtLeast(0.0) ?: 0.0)
    val lowest = values.minOrNull() ?: 0.0
    // A negative minimum is mirrored through niceAxisMax on its absolute value; otherwise the axis
    // starts at 0. For values -3 and 10, the axis runs from -niceAxisMax(3) to niceAxisMax(10).
    val min = if (lowest < 0.0) -niceAxisMax(abs(lowest)) else 0.0
    // The interval asks for four steps across the chosen range.
    return AgentsWorkingYAxis(min, max, niceAxisInterval(min, max, 4))
}
