/*
 * Renders a full-screen modal that lists claim records as a four-column striped table of claim
 * time, arrival time, status and amount. The caller owns visibility: tapping the dimmed backdrop
 * or the close button only calls onDismiss. The list is cut to its first 100 entries, then each
 * entry becomes one row. Dates go through formatClaimDate, the status comes from isDistributed,
 * and the amount string is parsed before formatting. Header and body cells use the same weights,
 * so the columns line up.
 */
package com.dormevia.app.feature.staking

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.core.network.VeBluaiClaimRecordItem
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.theme.DashboardTheme

/** BLUAI 領取流水：最近 100 筆。 */
@Composable
fun BluaiClaimHistoryOverlay(records: List<VeBluaiClaimRecordItem>, onDismiss: () -> Unit) {
    // Keeps the first 100 entries in the order given, or the whole list if it is shorter. The
    // slice is recomputed only when records changes.
    val top100 = remember(records) { records.take(100) }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // This backdrop is declared first, so the card is drawn above it. A tap anywhere outside
        // the card dismisses, and indication = null suppresses the ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.55f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onDismiss,
                )
        )
        Box(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), contentAlignment = Alignment.Center) {
            // The empty click handler makes taps inside the card land here instead of on the
            // backdrop, so reading or scrolling the table never dismisses the overlay.
            Column(
                modifier = Modifier
                    .widthIn(max = 720.dp)
                    .fillMaxWidth()
                    .background(Color(0xFF050913), RoundedCornerShape(24.dp))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {},
                    )
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "BLUAI CLAIM HISTORY",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    IconButton(onClick = onDismiss) { Text(text = "✕", color = Color.White, fontSize = 18.sp) }
                }

                // heightIn comes after the inner padding, so it bounds the content area. The panel
                // is therefore 232 to 452dp tall including its 16dp top and bottom padding. The
                // 420dp cap also gives the LazyColumn a bounded height to scroll within.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .background(Color(0xFF1D1C1E), RoundedCornerShape(16.dp))
                        .padding(horizontal = 12.dp, vertical = 16.dp)
                        .heightIn(min = 200.dp, max = 420.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (top100.isEmpty()) {
                        Text(
                            text = "No data",
                            color = DashboardTheme.textMuted,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                            textAlign = TextAlign.Center,
                        )
                    } else {
                        // The header uses its own surface colour, distinct from the two
                        // alternating body stripes.
                        val rowSurface = Color(0xFF1A1A1A)
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(rowSurface)
                                .padding(horizontal = 4.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // The weights sum to 4.2, so each date column gets 1.3/4.2 ≈ 31% of
                            // the row width and each of the other two gets ≈ 19%. Body cells must
                            // repeat these weights to stay aligned.
                            ClaimHeaderCell("Claimed", 1.3f)
                            ClaimHeaderCell("Arrival", 1.3f)
                            ClaimHeaderCell("Status", 0.8f)
                            ClaimHeaderCell("Amount", 0.8f)
                        }
                        LazyColumn(modifier = Modifier.fillMaxWidth()) {
                            // Appending the index keeps keys unique even if two records share an
                            // id, which LazyColumn requires. The index also picks the stripe: even
                            // rows get the darker 0xFF11171E.
                            itemsIndexed(top100, key = { i, item -> "${item.id}-$i" }) { index, row ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(
                                            if (index % 2 == 0) Color(0xFF11171E) else Color(0xFF141A21)
                                        )
                                        .padding(horizontal = 4.dp, vertical = 10.dp),
                                    horizontalArrangement = Arrangement.Start,
                                ) {
                                    ClaimBodyCell(formatClaimDate(row.applyTime), 1.3f)
                                    ClaimBodyCell(formatClaimDate(row.eligibleTime), 1.3f)
                                    // Only an explicit true shows "Claimed". Both false and null
                                    // show "Claiming".
                                    ClaimBodyCell(if (row.isDistributed == true) "Claimed" else "Claiming", 0.8f, color = DashboardTheme.textMuted)
                                    // A null or non-numeric amount string becomes 0.0 and is still
                                    // shown, formatted with 2 decimals.
                                    ClaimBodyCell(NumberFormat.separator(row.rewardAmount?.toDoubleOrNull() ?: 0.0, 2), 0.8f, color = DashboardTheme.moneyGreen)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Header labels are clipped to one line with an ellipsis, so the header height stays fixed
 * whatever the column width.
 */
@Composable
private fun RowScope.ClaimHeaderCell(text: String, weight: Float) {
    Text(
        text = text,
        color = Color(0xFF6A6F7D),
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.weight(weight),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Body text may wrap to two lines before it is ellipsized. Callers override the default colour for
 * the status and amount columns.
 */
@Composable
private fun RowScope.ClaimBodyCell(
    text: String,
    weight: Float,
    color: Color = Color(0xFFAEB9E1),
) {
    Text(
        text = text,
        color = color,
        fontSize = 10.sp,
        modifier = Modifier.weight(weight),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Null, empty or whitespace-only input gives the "--" placeholder.
 */
private fun formatClaimDate(raw: String?): String {
    if (raw.isNullOrBlank()) return "--"
    // Keeps the first 19 characters, the length of a "yyyy-MM-ddTHH:mm:ss" prefix, so any
    // fractional seconds or zone suffix are dropped. Each 'T' becomes a space. No time-zone
    // conversion happens, so the time is shown exactly as received.
    return raw.take(19).replace('T', ' ').ifBlank { "--" }
}
