/*
 * Renders a claim-history dialog that shows skeleton placeholders while loading, a message when
 * there are no records, or a scrollable four-column table of NodeClaimItem rows otherwise. The
 * caller owns records and isLoading and gets every dismissal through onDismiss. Each row picks its
 * date, status and amount from the first non-null item field, and formatClaimDate turns ISO
 * instants into device-local text. Header, body and skeleton cells all use the weights 1.3, 1.3,
 * 0.8 and 0.8, so the columns line up in every state.
 */
package com.dormevia.app.feature.node

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dormevia.app.core.network.NodeOperationsApi
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.SkeletonBox
import com.dormevia.app.ui.theme.DashboardTheme
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

@Composable
fun NodeClaimHistoryModal(
    records: List<NodeOperationsApi.NodeClaimItem>,
    isLoading: Boolean,
    onDismiss: () -> Unit
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            Modifier
                .widthIn(max = 720.dp)
                .fillMaxWidth(.95f)
                .background(Color(0xFF050913), RoundedCornerShape(24.dp))
                .padding(horizontal = 16.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                BWImage("v4/timer_icon", modifier = Modifier.size(32.dp))
                // The weight makes the title take all leftover width, which pushes the Close
                // button to the right edge.
                Box(Modifier.padding(start = 8.dp).weight(1f), contentAlignment = Alignment.TopStart) {
                    NodeGradientTitleText("BLUAI CLAIM HISTORY", fontSize = 16.sp)
                }
                IconButton(onClick = onDismiss) {
                    Text("Close", color = Color.White, fontSize = 12.sp)
                }
            }

            // Bounding the height keeps the panel the same size in the skeleton, empty and table
            // states. A long table grows only to 480dp and then scrolls inside the panel.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .background(Color(0xFF1D1C1E), RoundedCornerShape(16.dp))
                    .padding(horizontal = 12.dp, vertical = 24.dp)
                    .heightIn(min = 320.dp, max = 480.dp)
            ) {
                // Loading is checked first, so a non-empty list still shows the skeleton while
                // isLoading is true.
                when {
                    isLoading -> ClaimHistorySkeleton()
                    records.isEmpty() -> Text(
                        "No claim records yet.",
                        Modifier.fillMaxWidth().padding(vertical = 48.dp),
                        color = DashboardTheme.textMuted,
                        textAlign = TextAlign.Center
                    )
                    else -> ClaimHistoryTable(records)
                }
            }
        }
    }
}

@Composable
private fun ClaimHistoryTable(records: List<NodeOperationsApi.NodeClaimItem>) {
    // Scrolling is needed because the parent caps the height. The header row sits inside this
    // scrolling column, so it scrolls away with the rows.
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .background(Color(0xFF1A1A1A))
                .padding(horizontal = 4.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            ClaimHeaderCell("Claimed Date", 1.3f)
            ClaimHeaderCell("Arrival Date", 1.3f)
            ClaimHeaderCell("Status", .8f)
            ClaimHeaderCell("Amount", .8f)
        }
        // Even rows reuse the panel colour and odd rows are darker, giving alternating stripes
        // that start from index 0.
        records.forEachIndexed { index, item ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color(if (index % 2 == 0) 0xFF1D1C1E else 0xFF121214))
                    .padding(horizontal = 4.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fallback to createdAt happens only when claimTime is null. An empty
                // claimTime is kept and formats as "--".
                ClaimBodyCell(formatClaimDate(item.claimTime ?: item.createdAt), 1.3f)
                ClaimBodyCell(formatClaimDate(item.availableAt), 1.3f)
                // A null isSent counts as not sent, so it shows "Claiming" in green.
                ClaimBodyCell(
                    if (item.isSent == true) "Claimed" else "Claiming",
                    .8f,
                    if (item.isSent == true) Color(0xFF7C7C7C) else Color(0xFF14CA74)
                )
                // Takes the first non-null of finalAmount, claimAmount and amount, or 0.0.
                // Locale.US keeps a dot as the decimal separator, so 5.0 becomes "5.00" and 0.1234
                // becomes "0.12".
                ClaimBodyCell(
                    String.format(Locale.US, "%.2f", item.finalAmount ?: item.claimAmount ?: item.amount ?: 0.0),
                    .8f
                )
            }
        }
    }
}

@Composable
private fun ClaimHistorySkeleton() {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // These widths match the table columns so the layout does not jump when loading ends.
            ClaimSkeletonCell(1.3f); ClaimSkeletonCell(1.3f); ClaimSkeletonCell(.8f); ClaimSkeletonCell(.8f)
        }
        // Six placeholder rows follow the header placeholder, whatever the eventual record count.
        repeat(6) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                ClaimSkeletonCell(1.3f); ClaimSkeletonCell(1.3f); ClaimSkeletonCell(.8f); ClaimSkeletonCell(.8f)
            }
        }
    }
}

@Composable
private fun RowScope.ClaimSkeletonCell(weight: Float) {
    // Being a RowScope extension gives access to weight, so the cells split the row width by their
    // weights.
    SkeletonBox(Modifier.weight(weight).height(12.dp))
}

@Composable
private fun RowScope.ClaimHeaderCell(text: String, weight: Float) {
    // Single-line ellipsis keeps every header one line high even in the narrow 0.8-weight columns.
    Text(
        text,
        modifier = Modifier.weight(weight),
        color = Color(0xFF6A6F7D),
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

@Composable
private fun RowScope.ClaimBodyCell(text: String, weight: Float, color: Color = Color(0xFFAEB9E1)) {
    Text(
        text,
        modifier = Modifier.weight(weight),
        color = color,
        fontSize = 10.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * DateTimeFormatter is immutable, so this one shared instance serves every call and prints minute
 * precision.
 */
private val claimDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US)

private fun formatClaimDate(raw: String?): String {
    // Null, empty and whitespace-only values all show as "--".
    if (raw.isNullOrBlank()) return "--"
    // Instant.parse needs an ISO-8601 instant with a zone designator such as a trailing Z, and the
    // result is shown in the device's time zone. A string without an offset throws, so the
    // fallback keeps its first 16 characters and turns each 'T' into a space. A local ISO
    // date-time then yields the same "yyyy-MM-dd HH:mm" shape, and shorter strings are returned
    // whole.
    return runCatching { claimDateFormatter.format(Instant.parse(raw).atZone(ZoneId.systemDefault())) }
        .getOrElse { raw.take(16).replace('T', ' ') }
}
