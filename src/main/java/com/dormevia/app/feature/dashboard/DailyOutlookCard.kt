/*
 * Draws a fixed-height, tappable banner whose background image, subtitle and "New" badge all
 * switch on one read flag. The layers stack inside one Box: the image at the bottom, then a
 * gradient scrim, then a row of text and badge, with later children drawn over earlier ones. The
 * card keeps no state of its own, so the caller owns isRead and handles taps through onClick.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * The passed modifier goes only on the outer Box, so the caller can size or place the card but not
 * the inner layers.
 */
@Composable
fun DailyOutlookCard(
    isRead: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The read flag picks which of two image assets BWImage shows behind the text.
    val imagePath = if (isRead) "v4/dailyoutlook_readed1" else "v4/dailyoutlook_unread"

    // Clip comes before clickable so the press ripple stays inside the 16 dp rounded corners; each
    // layer repeats the 96 dp height so all three cover the same area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(96.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop scales the image to fill the full width and height and cuts off any overflow.
        BWImage(
            path = imagePath,
            modifier = Modifier
                .fillMaxWidth()
                .height(96.dp),
            contentScale = ContentScale.Crop,
        )
        // gradient scrim over the image, dark on the left
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(96.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.55f),
                            Color.Black.copy(alpha = 0.2f),
                            Color.Transparent,
                        ),
                    ),
                ),
        )
        // Added last so it draws above the scrim. The column's weight(1f) takes all leftover
        // width, which pushes the badge to the right end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(96.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left text
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "Daily Outlook",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                )
                // The subtitle changes with the same flag as the image, so text and picture always
                // match.
                Text(
                    text = if (isRead) "Tap to revisit today's briefing" else "Your personalized market briefing",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.75f),
                )
            }
            // When the card is read there is no badge, and the text column takes the whole row.
            if (!isRead) {
                // RoundedCornerShape(50) means 50 percent corners, which gives pill-shaped ends.
                // The fill is the accent color at 15% alpha behind text in the full accent color.
                Text(
                    text = "New",
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(DashboardTheme.accentStrong.copy(alpha = 0.15f))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = DashboardTheme.accentStrong,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
