/*
 * Shows a horizontally scrolling strip of agent pills and reports the tapped item through
 * onSelect, leaving the switch itself to the caller. The selected agent id is first turned into a
 * key that is compared against each item's id, so the highlight follows that key rather than the
 * raw id, and any id for which SavvyAgent.isSavvy holds is compared as "SavvyAgentV2". Selection
 * only changes colors here: the background alpha and the text color of the matching pill.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.core.state.AgentChatSwitcherItem
import com.dormevia.app.ui.theme.DashboardTheme

/** Row of agents the chat can switch to; the current agent is highlighted. */
@Composable
fun AgentChatSwitcher(
    agents: List<AgentChatSwitcherItem>,
    selectedAgentId: String,
    onSelect: (AgentChatSwitcherItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // An item is highlighted only when its id equals this normalized key, so an item whose id is
    // stored in another form is never highlighted.
    val selectedKey = AgentRepository.normalizeKey(
        if (SavvyAgent.isSavvy(selectedAgentId)) "SavvyAgentV2" else selectedAgentId,
    )
    Row(
        modifier = modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each item is compared on its own, so no pill is highlighted when nothing matches, and
        // several are highlighted if several items share the key.
        agents.forEach { item ->
            val selected = item.id == selectedKey
            Row(
                modifier = Modifier
                    .background(if (selected) Color.White.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.06f), CircleShape)
                    .clickable { onSelect(item) }
                    .padding(start = 4.dp, end = 10.dp, top = 4.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar is a fixed 24dp so every pill keeps the same height whatever icon is
                // loaded.
                AgentAvatar(
                    icon = item.icon,
                    agentId = item.agentId.ifEmpty { "SavvyAgentV2" },
                    modifier = Modifier.size(24.dp),
                    agentName = item.name,
                )
                // maxLines = 1 keeps long agent names from wrapping and growing one pill taller
                // than the rest.
                Text(item.name, color = if (selected) DashboardTheme.textPrimary else DashboardTheme.textMuted, fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}
