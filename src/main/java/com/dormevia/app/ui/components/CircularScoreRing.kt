/*
 * Draws a progress ring with a value centred inside it and a label underneath, all sized by one
 * square box.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.ui.theme.DashboardTheme

/** A score ring with its value inside and its name under it; tappable only when [onClick] is set. */
@Composable
fun CircularScoreRing(
    label: String,
    value: String,
    progress: Float,
    color: Color,
    onClick: (() -> Unit)? = null,
    size: Dp = 72.dp,
) {
    // When onClick is set, the clickable covers the whole column, ring and label together;
    // otherwise no click handling or ripple is added.
    Column(
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Box(Modifier.size(size), contentAlignment = Alignment.Center) {
            // The ring fills the square box and the value text is centred over it. The track is
            // the ring colour at 15 percent alpha, so the unfilled part stays faintly visible.
            ScoreProgressRing(
                progress = progress,
                modifier = Modifier.fillMaxSize(),
                color = color,
                strokeWidth = 4.dp,
                ringInset = 4.dp,
                trackColor = color.copy(alpha = 0.15f),
            )
            Text(value, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Text(label, color = DashboardTheme.textMuted, fontSize = 12.sp)
    }
}
