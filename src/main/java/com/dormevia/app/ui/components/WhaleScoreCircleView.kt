/*
 * Draws a round score badge with three layers in one Box: a progress ring, an animated planet
 * image clipped to a circle, and the score text with an optional label. WhaleScoreCircleView turns
 * the raw score into a 0..1 fraction and passes it to ScoreProgressRing, which draws on a Canvas
 * that fills the same Box, so all layers share one centre. The image and label sizes are derived
 * from the badge size.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Shared by the ring and the label so their colours match.
 */
private val WhaleScoreAccent = Color(0xFFAF9CFD)

@Composable
fun WhaleScoreCircleView(
    scoreText: String,
    totalScore: Double = 0.0,
    size: Dp = DashboardTheme.whaleScoreOrbSize,
    scoreFontSize: TextUnit = 9.sp,
    ringStrokeWidth: Dp = 2.dp,
    hideLabel: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The score is scaled against 1000 and clamped, so 250.0 gives 0.25 (a quarter ring), 1500.0
    // gives 1.0 and negative scores give 0.
    val progress = (totalScore / 1000.0).coerceIn(0.0, 1.0).toFloat()
    // With size 100.dp the image radius is 42.dp, the same as the ring radius (50 - 8 inset), so
    // the ring's centreline runs along the image edge.
    val planetSize = size * 0.84f

    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        // Drawn first so the image and text paint over it.
        ScoreProgressRing(
            progress = progress,
            modifier = Modifier.fillMaxSize(),
            color = WhaleScoreAccent,
            strokeWidth = ringStrokeWidth,
            ringInset = 8.dp
        )
        AnimatedGIFImage(
            path = "v3/planet_score",
            modifier = Modifier
                .size(planetSize)
                .clip(CircleShape)
        )
        // The Column has no size of its own, so the Box centres it over the image.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = scoreText,
                color = Color.White,
                fontSize = scoreFontSize,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            if (!hideLabel) {
                // Above 80.dp the label uses 9.sp. Otherwise it is 67% of the score font, with a
                // floor of 6; the default 9.sp gives 6.03.sp. Its line height reuses the score
                // font size.
                Text(
                    text = "Whale\nscore",
                    color = WhaleScoreAccent,
                    fontSize = if (size > 80.dp) 9.sp else (scoreFontSize.value * 0.67f).coerceAtLeast(6f).sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = scoreFontSize
                )
            }
        }
    }
}

/** Vòng tiến trình 0..1, bắt đầu từ đỉnh. */
@Composable
fun ScoreProgressRing(
    progress: Float,
    modifier: Modifier = Modifier,
    color: Color,
    strokeWidth: Dp = 2.dp,
    ringInset: Dp = 8.dp,
    trackColor: Color = Color.Transparent,
    startAngle: Float = -90f
) {
    Canvas(modifier = modifier) {
        val stroke = strokeWidth.toPx()
        // The radius uses the shorter side minus the inset; a 100px square with an 8px inset gives
        // 42px. The stroke is centred on this path.
        val radius = size.minDimension / 2f - ringInset.toPx()
        // Skips drawing when the inset uses up all the space, so no arc gets a zero or negative
        // size.
        if (radius <= 0f) return@Canvas
        val arcSize = Size(radius * 2f, radius * 2f)
        val topLeft = Offset(center.x - radius, center.y - radius)
        val strokeStyle = Stroke(width = stroke, cap = StrokeCap.Round)
        // With the default transparent track, no full circle is drawn.
        if (trackColor.alpha > 0f) {
            drawArc(
                color = trackColor,
                startAngle = startAngle,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = strokeStyle
            )
        }
        // Clamped here as well, because callers other than the badge can pass any float.
        val clampedProgress = progress.coerceIn(0f, 1f)
        // A progress of 0.5 sweeps 180 degrees clockwise from startAngle.
        val sweep = clampedProgress * 360f
        if (sweep > 0f) {
            drawArc(
                color = color,
                startAngle = startAngle,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = strokeStyle
            )
        }
    }
}
