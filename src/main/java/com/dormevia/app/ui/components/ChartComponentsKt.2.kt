@file:Suppress("FunctionName")

package com.dormevia.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.dormevia.app.core.util.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Tooltip shown for the selected point of the staking trend chart.
@Composable
private fun StakingTooltip(
    labels: List<String>,
    valueLabel: String,
    isApr: Boolean,
    data: List<Double>,
    color: Color,
    index: Int,
) {
    ChartTooltipBubble(
        labels.getOrNull(index),
        listOf(
            ChartTooltipRow(
                valueLabel,
                if (isApr) NumberFormat.separator(data[index], 2) + " %" else formatChartCompactValue(data[index]),
                color,
            ),
        ),
    )
}

// Draws the grid lines, the gradient fill and the line of the staking trend chart.
private fun drawStakingChart(
    drawScope: DrawScope,
    data: List<Double>,
    gridColor: Color,
    yMax: Double,
    yTicks: List<Double>,
    bottomPads: Float,
    lineColor: Color,
) {
    with(drawScope) {
        val w = size.width
        val h = size.height - bottomPads
        yTicks.forEach { tick ->
            val y = h - ((tick / yMax).toFloat().coerceIn(0f, 1f)) * h
            drawLine(gridColor, Offset(0f, y), Offset(w, y), 1f)
        }
        // Zero step for one point avoids dividing by zero. For example, width 600 with 4 points
        // gives a step of 200.
        val step = if (data.size <= 1) 0f else w / (data.size - 1)
        val fillPath = Path()
        val linePath = Path()
        data.forEachIndexed { index, v ->
            val x = if (data.size == 1) w / 2f else index * step
            // Values outside 0..yMax are clamped to the chart edges. For example, v 50, yMax 200
            // and h 300 give y 225.
            val y = h - ((v / yMax).toFloat().coerceIn(0f, 1f)) * h
            if (index == 0) {
                // The fill starts at the baseline, not at the first value.
                fillPath.moveTo(x, h)
                fillPath.lineTo(x, y)
                linePath.moveTo(x, y)
            } else {
                fillPath.lineTo(x, y)
                linePath.lineTo(x, y)
            }
        }
        // With fewer than two points neither path is drawn.
        if (data.size >= 2) {
            // Dropping back to the baseline at the last x before closing makes the fill cover only
            // the area under the line.
            fillPath.lineTo((data.size - 1) * step, h)
            fillPath.close()
            drawPath(
                path = fillPath,
                brush = Brush.verticalGradient(
                    colors = listOf(lineColor.copy(alpha = 0.35f), lineColor.copy(alpha = 0.05f)),
                ),
            )
            drawPath(linePath, lineColor, style = Stroke(width = 2f))
        }
    }
}

fun buildLast7DayLabels(): List<String> {
    val cal = Calendar.getInstance()
    val dayFmt = SimpleDateFormat("MMM d", Locale.US)
    return (6 downTo 0).map { daysBack ->
        val d = cal.clone() as Calendar
        d.add(Calendar.DAY_OF_YEAR, -daysBack)
        dayFmt.format(d.time)
    }
}

/** Formats the `yyyy-MM-dd` prefix of an ISO date as `MMM d`; returns the input if it can't be parsed. */
fun formatChartDateLabel(isoDate: String): String {
    // This drops any time part after the date.
    val d = isoDate.take(10)
    return try {
        val inFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val outFmt = SimpleDateFormat("MMM d", Locale.US)
        inFmt.parse(d)?.let { outFmt.format(it) } ?: isoDate
    } catch (_: Exception) {
        isoDate
    }
}
