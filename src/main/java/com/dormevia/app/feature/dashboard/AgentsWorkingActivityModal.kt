/*
 * Shows a full-screen dialog built from the caller's AssetStatsPayload: a header with a close
 * button, a one-line stats summary, filter chips and the filtered activity rows. The payload is
 * only read here. The chosen filter is the only state this dialog holds, and rows are re-filtered
 * from data.activityRows on every recomposition. A back press, an outside tap and the close button
 * all end in onDismiss.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Full-screen feed of what the user's agents did: the summary stats, then the activity rows under
 * the chosen filter (transactions, insights or both).
 */
@Composable
fun AgentsWorkingActivityModal(
    data: AgentRepository.AssetStatsPayload,
    onDismiss: () -> Unit,
    initialSideFilter: AgentRepository.ActivityFeedFilter = AgentRepository.ActivityFeedFilter.ALL,
) {
    // remember has no key, so initialSideFilter is read only on first composition. A later change
    // from the caller does not reset the filter while the dialog stays open.
    var filter by remember { mutableStateOf(initialSideFilter) }
    // NOTIFICATIONS keeps rows of kind INSIGHT, so the chip name and the row kind differ. ALL
    // keeps every row in its original order.
    val rows = data.activityRows.filter { row ->
        when (filter) {
            AgentRepository.ActivityFeedFilter.ALL -> true
            AgentRepository.ActivityFeedFilter.TRANSACTIONS -> row.kind == AgentRepository.ActivityKind.TRANSACTION
            AgentRepository.ActivityFeedFilter.NOTIFICATIONS -> row.kind == AgentRepository.ActivityKind.INSIGHT
        }
    }
    // usePlatformDefaultWidth = false lets the dialog span the full screen width instead of the
    // platform's narrower default.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier.fillMaxSize().background(Color(0xFF050913)).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Agents Working",
                    Modifier.weight(1f),
                    color = DashboardTheme.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                IconButton(onClick = onDismiss, content = `ComposableSingletons$AgentsWorkingActivityModalKt`.closeIcon)
            }
            val stats = data.stats
            // Working agents are shown over active ones; two of five reads "Working 2/5".
            Text(
                "Trades today ${stats.tradesToday} · Alerts ${stats.alertsSent} · " +
                    "Working ${stats.workingAgentCount}/${stats.activeAgentCount} · Managed ${stats.totalValueManaged}",
                color = DashboardTheme.textMuted,
                fontSize = 12.sp,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per filter entry, in enum order, labelled by capitalising the name, so
                // TRANSACTIONS becomes "Transactions". Tapping a chip sets the local filter, which
                // re-filters the rows.
                AgentRepository.ActivityFeedFilter.entries.forEach { option ->
                    Text(
                        option.name.lowercase().replaceFirstChar { it.uppercase() },
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(if (option == filter) Color.White.copy(alpha = 0.15f) else Color.Transparent)
                            .clickable { filter = option }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        color = if (option == filter) DashboardTheme.textPrimary else DashboardTheme.textMuted,
                        fontSize = 13.sp,
                    )
                }
            }
            // The empty message is shown above an empty LazyColumn rather than replacing it.
            if (rows.isEmpty()) {
                Text("No activity yet", color = DashboardTheme.textMuted, fontSize = 13.sp)
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows are keyed by id, and a lazy list throws on duplicate keys, so each activity
                // row id must be unique within the filtered list.
                items(rows, key = { it.id }) { row ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White.copy(alpha = 0.04f))
                            .padding(12.dp),
                    ) {
                        // The meta line joins its non-null parts with " · ": agent name, "Paper"
                        // only for virtual rows, then the timestamp. Agent "Alpha", virtual, at
                        // "10:02" gives "Alpha · Paper · 10:02". A null agent name simply drops
                        // out.
                        Text(
                            listOfNotNull(row.agentName, "Paper".takeIf { row.isVirtual }, row.timestamp).joinToString(" · "),
                            color = DashboardTheme.textMuted,
                            fontSize = 11.sp,
                        )
                        Text(row.primary, color = DashboardTheme.textPrimary, fontSize = 14.sp)
                        // When secondary is null, its line is omitted.
                        row.secondary?.let { Text(it, color = DashboardTheme.textSecondary, fontSize = 12.sp) }
                    }
                }
            }
        }
    }
}
