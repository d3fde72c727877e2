/*
 * Three node-community cards that share one rounded dark card style through communityCard. The
 * banner either sends users without nodes to the purchase action or shows invite and referral
 * values to copy. The panel switches between the user's communities by leader address and lists
 * the selected community's nodes. The leaderboard ranks communities and can offer a join action
 * per leader. All three are stateless and report taps through callbacks.
 */
package com.dormevia.app.feature.node

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.network.CommunityRankingItem
import com.dormevia.app.core.network.NodeCommunityGroup
import com.dormevia.app.core.network.NodeCommunityItem
import com.dormevia.app.core.util.AddressFormat
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.theme.DashboardTheme

private val communityCardBg = Color(0xFF1D1C1E)
private val communityMuted = Color(0xFF9098A0)

/**
 * Clip comes before background so the fill takes the rounded shape, and padding comes last so it
 * insets the content inside the filled area.
 */
private fun Modifier.communityCard() = fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(communityCardBg).padding(16.dp)

/** Without nodes it offers the sale page; with nodes it shows the invite code (or offers to generate one) and referral link to copy. */
@Composable
fun BuildNodeCommunityBanner(
    hasNodes: Boolean,
    commonRefLink: String?,
    invitedCode: String?,
    isLeader: Boolean,
    onBuyNodes: () -> Unit,
    onGenerateInviteCode: () -> Unit,
) {
    // The Copy buttons write plain text to the system clipboard obtained here.
    val clipboard = LocalClipboardManager.current
    Column(Modifier.communityCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The title depends only on isLeader, so it changes even for users without nodes.
        NodeGradientTitleText(if (isLeader) "Grow Your Node Community" else "Build Your Node Community", 18.sp)
        if (!hasNodes) {
            Text("Own a node to start or join a community.", color = communityMuted, fontSize = 13.sp)
            Button(onClick = onBuyNodes) { Text("Buy Nodes") }
            // The early return from the Column lambda skips the invite rows, so users without
            // nodes see only the buy prompt.
            return@Column
        }
        // Both rows share one layout, and a missing value shows "--"; a present value gets Copy, a
        // missing invite code gets Generate instead, and a missing referral link gets no button at
        // all.
        listOf("Invite Code" to invitedCode, "Referral Link" to commonRefLink).forEach { (label, value) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(label, color = communityMuted, fontSize = 12.sp)
                    Text(value ?: "--", color = Color.White, fontSize = 14.sp)
                }
                if (value != null) TextButton(onClick = { clipboard.setText(AnnotatedString(value)) }) { Text("Copy") }
                else if (label == "Invite Code") TextButton(onClick = onGenerateInviteCode) { Text("Generate") }
            }
        }
    }
}

/**
 * The communities the user belongs to, the members of the selected one and, for its leader, how
 * far the community is from the 100 master / 1000 common node target.
 */
@Composable
fun YourCommunityPanel(
    communities: List<NodeCommunityGroup>,
    communityLeader: String?,
    communityList: List<NodeCommunityItem>,
    masterNodePercentage: Int,
    commonNodePercentage: Int,
    masterNodeShort: Int,
    commonNodeShort: Int,
    isLeader: Boolean,
    userAddress: String?,
    onCommunityChange: (String) -> Unit,
) {
    Column(Modifier.communityCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        NodeGradientTitleText("Your Community", 18.sp)
        // An empty list returns early, so the chips, progress bars and node rows are skipped even
        // when communityList has items.
        if (communities.isEmpty()) {
            Text("You are not in a community yet.", color = DashboardTheme.textMuted, fontSize = 13.sp)
            return@Column
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Leader addresses are compared ignoring case, so different letter cases of one
            // address still match; a null communityLeader leaves every chip unselected, and
            // tapping a chip reports that chip's leader.
            communities.forEach { c ->
                FilterChip(
                    selected = c.leader.equals(communityLeader, ignoreCase = true),
                    onClick = { onCommunityChange(c.leader) },
                    label = { Text(AddressFormat.ellipsis(c.leader)) },
                )
            }
        }
        // Only leaders see the progress section; each integer percentage is divided by 100 for the
        // bar, so 45 draws 0.45.
        if (isLeader) {
            Text("Master nodes $masterNodePercentage% · $masterNodeShort short", color = Color.White, fontSize = 13.sp)
            LinearProgressIndicator(progress = { masterNodePercentage / 100f }, modifier = Modifier.fillMaxWidth())
            Text("Common nodes $commonNodePercentage% · $commonNodeShort short", color = Color.White, fontSize = 13.sp)
            LinearProgressIndicator(progress = { commonNodePercentage / 100f }, modifier = Modifier.fillMaxWidth())
        }
        // A row is marked "(you)" only when userAddress is non-null and equals the owner ignoring
        // case; a null owner shows "--" and is never marked.
        communityList.forEach { node ->
            val mine = userAddress != null && node.owner.equals(userAddress, ignoreCase = true)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    (node.owner?.let(AddressFormat::ellipsis) ?: "--") + if (mine) " (you)" else "",
                    color = if (mine) Color.White else communityMuted,
                    fontSize = 13.sp,
                )
                // A missing node_type becomes empty, so such a row reads " ×3".
                Text("${node.node_type.orEmpty()} ×${node.count}", color = Color.White, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Lists rankings in the order given; when canJoin is true each row gets a Join button that reports
 * that row's leader address.
 */
@Composable
fun NodeCommunityLeaderBoard(
    rankings: List<CommunityRankingItem>,
    canJoin: Boolean,
    onJoinClick: (String) -> Unit,
) {
    Column(Modifier.communityCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        NodeGradientTitleText("Community Leaderboard", 18.sp)
        rankings.forEachIndexed { index, item ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The rank is the list position plus one, not a value taken from the item.
                Text("${index + 1}", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 8.dp))
                Column(Modifier.weight(1f)) {
                    Text(AddressFormat.ellipsis(item.leader), color = Color.White, fontSize = 13.sp)
                    // A missing size counts as 0 and a missing reward as 0.0, and the reward is
                    // formatted to two decimals.
                    Text(
                        "${item.communitySize ?: 0} nodes · ${NumberFormat.separator(item.yesterdayCommunityReward ?: 0.0, 2)} BLUAI yesterday",
                        color = communityMuted,
                        fontSize = 12.sp,
                    )
                }
                if (canJoin) TextButton(onClick = { onJoinClick(item.leader) }) { Text("Join") }
            }
        }
    }
}
