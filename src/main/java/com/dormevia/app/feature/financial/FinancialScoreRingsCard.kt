/*
 * Builds a glass card that shows either loading placeholders or three score rings above a tappable
 * review bar, choosing between the two from scoresLoading. The public composable hands each ring
 * its label, value text, progress and theme colour, and passes each ring's tap callback only when
 * that ring's enabled flag is true. The private bar composable layers a cropped background image
 * under a row made of a score circle, a centered label and a round image. The whole bar reports
 * taps through a single callback.
 */
package com.dormevia.app.feature.financial

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.CircularScoreRing
import com.dormevia.app.ui.components.FigmaGlassCard
import com.dormevia.app.ui.components.SkeletonBox
import com.dormevia.app.ui.components.SkeletonCircle
import com.dormevia.app.ui.components.WhaleScoreCircleView
import com.dormevia.app.ui.theme.DashboardTheme

/** Skeletons while scores load, then the three score rings and the review score bar. */
@Composable
fun FinancialScoreRingsCard(
    social: String,
    activity: String,
    risk: String,
    socialProgress: Float,
    activityProgress: Float,
    riskProgress: Float,
    whaleScore: String,
    whaleTotalScore: Double,
    onSocial: () -> Unit,
    onActivity: () -> Unit,
    onRisk: () -> Unit,
    onReviewScore: () -> Unit,
    socialEnabled: Boolean = true,
    activityEnabled: Boolean = true,
    riskEnabled: Boolean = true,
    scoresLoading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied only to the outer card, and every inner element starts from
    // a fresh Modifier.
    FigmaGlassCard(modifier = modifier) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The skeleton branch reuses the loaded Row arrangement, and its pill has the same
            // 48.dp height as the review bar, so the card keeps a similar layout when loading
            // ends.
            if (scoresLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // There is one placeholder circle for each of the three rings.
                    repeat(3) { SkeletonCircle(72.dp) }
                }
                // RoundedCornerShape(50) means 50 percent corners, so a 48.dp-high box gets a
                // 24.dp radius, which forms a full pill.
                SkeletonBox(Modifier.fillMaxWidth().height(48.dp), RoundedCornerShape(50))
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // takeIf returns the callback when the flag is true and null when it is false.
                    // For example, socialEnabled = false hands CircularScoreRing a null callback.
                    CircularScoreRing("Social", social, socialProgress, DashboardTheme.scoreSocial, onSocial.takeIf { socialEnabled })
                    CircularScoreRing("Activity", activity, activityProgress, DashboardTheme.scoreActivity, onActivity.takeIf { activityEnabled })
                    CircularScoreRing("Risk", risk, riskProgress, DashboardTheme.scoreRisk, onRisk.takeIf { riskEnabled })
                }
                // Unlike the rings, the review bar's click is not gated by any enabled flag.
                FinancialReviewScoreBar(whaleScore, whaleTotalScore, onReviewScore)
            }
        }
    }
}

/**
 * Draws the pill-shaped review bar and forwards any tap on it to onClick.
 */
@Composable
private fun FinancialReviewScoreBar(
    whaleScore: String,
    whaleTotalScore: Double,
    onClick: () -> Unit,
) {
    // clip comes before border and clickable, so drawing and the click ripple are confined to the
    // pill. The border is white at 12 percent alpha.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(50))
            .border(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.12f),
                shape = RoundedCornerShape(50),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // The image is the first child in the Box, so it is drawn underneath the Row. Crop fills
        // the pill, and clipping again keeps the image's corners rounded.
        BWImage(
            path = "v4/reviewscore_bg",
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(50)),
            contentScale = ContentScale.Crop,
        )
        // The 4.dp padding on every side leaves 40.dp of height for the row content.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 4.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This Box fixes the score circle's slot in the row at 36.dp and centers its content.
            Box(
                modifier = Modifier.size(36.dp),
                contentAlignment = Alignment.Center,
            ) {
                WhaleScoreCircleView(
                    scoreText = whaleScore,
                    totalScore = whaleTotalScore,
                    size = 44.dp,
                    scoreFontSize = 8.sp,
                )
            }
            // weight(1f) gives the label all the width left between the two end slots, and
            // TextAlign.Center centers the text within that span.
            Text(
                text = "Review Your Score",
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // The trailing image is cropped and clipped to a circle.
            BWImage(
                path = "v4/v4_nft",
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
