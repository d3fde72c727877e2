package com.dormevia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.dormevia.app.core.util.NumberFormat
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

// Tooltip shown for the selected point of the total earnings line chart.
@Composable
private fun tooltipItem(
    labels: List<String>,
    index: Int,
    rowLabel: String,
    valueFormatter: (Double) -> String,
    values: List<Double>,
    color: Color
) {
    ChartTooltipBubble(
        labels.getOrNull(index),
        listOf(
            ChartTooltipRow(
                rowLabel,
                valueFormatter(values[index]),
                color
            )
        )
    )
}

private fun formatCompactAxis(value: Double): String {
    return when {
        value >= 1_000_000_000 -> "${NumberFormat.separator(value / 1_000_000_000, 1)}B"
        value >= 1_000_000 -> "${NumberFormat.separator(value / 1_000_000, 1)}M"
        value >= 1_000 -> "${NumberFormat.separator(value / 1_000, 1)}K"
        else -> NumberFormat.separator(value, 0)
    }
}

fun formatChartCompactValue(value: Double): String = formatCompactAxis(value)

fun niceAxisMax(value: Double): Double {
    // Adds 15% headroom and takes the magnitude, so negative peaks size the axis too. For example,
    // 87 becomes 100.05, and its normalized value 1.0005 rounds up to 1.5, giving 150.
    val safeValue = max(0.0, abs(value)) * 1.15
    return when {
        // A zero peak still gets a visible 0–60 scale.
        safeValue <= 0.0 -> 60.0
        safeValue <= 10.0 -> listOf(1.0, 2.0, 5.0, 10.0, 20.0, 50.0, 60.0).firstOrNull { safeValue <= it } ?: 60.0
        else -> {
            val magnitude = 10.0.pow(floor(log10(safeValue)))
            val normalized = safeValue / magnitude
            val niceFactor = listOf(1.0, 1.5, 2.0, 2.5, 3.0, 4.0, 5.0, 6.0, 8.0, 10.0).firstOrNull { normalized <= it } ?: 10.0
            niceFactor * magnitude
        }
    }
}

fun niceAxisInterval(min: Double, max: Double, targetSplit: Int = 5): Double {
    val range = max - min
    // Empty, inverted or non-finite ranges fall back to a step of 1 so the log10 below never sees
    // zero or a negative.
    if (!range.isFinite() || range <= 0.0) return 1.0
    val rawInterval = range / targetSplit
    // For example, 0..87 split five ways gives 17.4, which is 1.74 × 10 and rounds up to a step of
    // 20.
    val magnitude = 10.0.pow(floor(log10(rawInterval)))
    val normalized = rawInterval / magnitude
    val niceFactor = when {
        normalized <= 1.0 -> 1.0
        normalized <= 2.0 -> 2.0
        normalized <= 5.0 -> 5.0
        else -> 10.0
    }
    return niceFactor * magnitude
}

// Draws the dashed grid, the earnings line and, when present, the blinking today point.
private fun DrawScope.drawChartSeries(
    leftGutter: Float,
    bottomGutter: Float,
    values: List<Double>,
    lineColor: Color,
    hasTodayPoint: Boolean,
    yAxisMin: Double,
    yRange: Double,
    blinkVisible: Boolean
) {
    val availableWidth = size.width - leftGutter - 8f
    val availableHeight = size.height - bottomGutter
    for (tick in 0 until 3) {
        // Three dashed lines sit at the bottom, middle and top.
        val gridY = availableHeight - tick / 2f * availableHeight
        drawLine(
            color = Color.White.copy(alpha = 0.1f),
            start = Offset(leftGutter, gridY),
            end = Offset(size.width, gridY),
            strokeWidth = 1f,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f))
        )
    }
    // The divisor is at least 1, so one point (or none) never divides by zero.
    val xStep = availableWidth / (values.size - 1).coerceAtLeast(1)
    val path = Path()
    values.forEachIndexed { index, value ->
        val x = leftGutter + index * xStep
        // Clamped so values outside yAxisMin..yAxisMin+yRange draw on the chart edge, not outside
        // it.
        val y = availableHeight - ((value - yAxisMin) / yRange).toFloat().coerceIn(0f, 1f) * availableHeight
        if (index == 0) {
            path.moveTo(x, y)
        } else {
            path.lineTo(x, y)
        }
    }
    drawPath(
        path = path,
        color = lineColor,
        style = Stroke(width = 2f)
    )
    if (hasTodayPoint) {
        val lastIndex = values.lastIndex
        val liveX = leftGutter + lastIndex * xStep
        val liveY = availableHeight - ((values[lastIndex] - yAxisMin) / yRange).toFloat().coerceIn(0f, 1f) * availableHeight
        drawCircle(
            color = lineColor.copy(alpha = if (blinkVisible) 1f else 0.4f),
            radius = 4f,
            center = Offset(liveX, liveY)
        )
    }
}
