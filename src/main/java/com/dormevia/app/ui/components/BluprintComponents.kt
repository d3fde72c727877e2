/*
 * Small building blocks for the blueprint screens: a stat tile with a large value over a label, an
 * empty state with a create button, and a status pill coloured by status. Each one is stateless
 * and takes its colours and sizes from DashboardTheme.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * The tile has a fixed theme height and uses SpaceBetween, so the value sits at the top and the
 * label at the bottom whatever their lengths. The clip and the border use the same rounded shape,
 * so the background does not show outside the border. The tone colours only the value.
 */
@Composable
fun BluprintStatTile(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    tone: Color = DashboardTheme.textPrimary,
) {
    Column(
        modifier = modifier
            .height(DashboardTheme.bluprintStatHeight)
            .clip(RoundedCornerShape(DashboardTheme.cardRadius))
            .background(DashboardTheme.glassSurface)
            .border(1.dp, DashboardTheme.glassBorder, RoundedCornerShape(DashboardTheme.cardRadius))
            .padding(14.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(value, color = tone, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(label, color = DashboardTheme.textMuted, fontSize = 12.sp)
    }
}

/** Empty agent list: invites the user to create an agent. */
@Composable
fun BluprintGuestEmptyView(onCreate: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("No agents yet", color = DashboardTheme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text("Build your first agent with the AI builder.", color = DashboardTheme.textMuted, fontSize = 12.sp)
        // Modifier order matters here. Clipping before background and clickable keeps the fill and
        // the ripple inside the pill, and padding after clickable makes the padded area part of
        // the tap target.
        Text(
            "Create Agent",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(Color.White)
                .clickable(onClick = onCreate)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color.Black,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Status pill for a lowercase blueprint status: test, pending, published or other. */
@Composable
fun BluprintStatusBadge(status: String) {
    // Matching is exact and case-sensitive, so a value such as Published, or any unknown status,
    // falls to the muted colour.
    val tone = when (status) {
        "published" -> DashboardTheme.moneyGreen
        "test" -> DashboardTheme.accentStrong
        "pending" -> DashboardTheme.exploreUsersYellow
        else -> DashboardTheme.textMuted
    }
    // Only the first character is uppercased, so pending becomes Pending. The fill is the tone at
    // 12 percent alpha, behind text in the full tone.
    Text(
        status.replaceFirstChar { it.uppercase() },
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(tone.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = tone,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
