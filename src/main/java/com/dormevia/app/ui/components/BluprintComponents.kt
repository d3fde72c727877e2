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

@Composable
fun BluprintStatTile(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    tone: Color = DashboardTheme.textPrimary,
) {
    val shape = RoundedCornerShape(DashboardTheme.cardRadius)
    Column(
        modifier = modifier
            .height(DashboardTheme.bluprintStatHeight)
            .clip(shape)
            .background(DashboardTheme.glassSurface)
            .border(1.dp, DashboardTheme.glassBorder, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = DashboardTheme.textMuted, fontSize = 12.sp)
        Text(value, color = tone, fontSize = 24.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

/** The lower-cased status as a coloured tag: published green, test yellow, anything else muted. */
@Composable
fun BluprintStatusBadge(status: String) {
    val color = when (status) {
        "published" -> DashboardTheme.moneyGreen
        "test" -> DashboardTheme.exploreUsersYellow
        else -> DashboardTheme.textMuted
    }
    Text(
        status.replaceFirstChar { it.uppercase() },
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
fun BluprintGuestEmptyView(onCreate: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("No agents yet", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Text("Create your first agent to see it here.", color = DashboardTheme.textMuted, fontSize = 13.sp)
        Text(
            "Create Agent",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(Color.White)
                .clickable(onClick = onCreate)
                .padding(horizontal = 20.dp, vertical = 8.dp),
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
