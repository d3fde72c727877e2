package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.feature.agentchat.AgentAvatar
import com.dormevia.app.ui.theme.DashboardTheme

/** Selectable pill of the Explore and Bluprint filter rows. */
@Composable
fun ExploreFilterPill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Text(
        label,
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(if (selected) Color.White else DashboardTheme.titlePillBg)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        color = if (selected) Color.Black else DashboardTheme.textPrimary,
        fontSize = 13.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
    )
}

@Composable
fun ExploreSearchBar(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = DashboardTheme.textMuted) },
        placeholder = { Text("Search agents", color = DashboardTheme.textMuted) },
        shape = RoundedCornerShape(DashboardTheme.segmentMenuRadius),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedContainerColor = DashboardTheme.exploreShellBg,
            unfocusedContainerColor = DashboardTheme.exploreShellBg,
            focusedBorderColor = DashboardTheme.exploreCardBorder,
            unfocusedBorderColor = DashboardTheme.exploreCardBorder,
        ),
    )
}

/**
 * Marketplace card: tapping the card chats with the agent; the call-to-action subscribes when it
 * reads "Subscribe" and chats otherwise.
 */
@Composable
fun ExploreAgentCardView(
    agent: WalletApi.ParticipantAgent,
    priceLabel: String,
    ctaLabel: String,
    onSubscribe: () -> Unit,
    onChat: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DashboardTheme.explorePanelRadius))
            .background(DashboardTheme.exploreCardBg)
            .border(1.dp, DashboardTheme.exploreCardBorder, RoundedCornerShape(DashboardTheme.explorePanelRadius))
            .clickable(onClick = onChat)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            AgentAvatar(icon = agent.icon, agentId = agent.agentId, modifier = Modifier.size(52.dp), agentName = agent.name)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(agent.name, color = DashboardTheme.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                (agent.subName ?: agent.category)?.let {
                    Text(it, color = DashboardTheme.textMuted, fontSize = 12.sp)
                }
            }
        }
        Row(Modifier.fillMaxWidth()) {
            ExploreStat("APY", agent.apy?.let { "%.2f%%".format(it) } ?: "--", DashboardTheme.exploreRoiGreen, Modifier.weight(1f))
            ExploreStat("Txs", agent.txCount?.toString() ?: "--", DashboardTheme.exploreTxBlue, Modifier.weight(1f))
            ExploreStat("Users", agent.totalUsers?.toString() ?: "--", DashboardTheme.exploreUsersYellow, Modifier.weight(1f))
        }
        agent.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = DashboardTheme.textSecondary, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(priceLabel, color = DashboardTheme.explorePrice, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            Text(
                ctaLabel,
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .clickable(onClick = if (ctaLabel == "Subscribe") onSubscribe else onChat)
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                color = Color.Black,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun ExploreStat(label: String, value: String, tone: Color, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, color = tone.copy(alpha = 0.5f), fontSize = 11.sp)
        Text(value, color = tone, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
