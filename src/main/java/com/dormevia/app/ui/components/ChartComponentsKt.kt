package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.ceil
import kotlin.math.max

@Composable
fun ProfitLineChart(
    dates: List<String>,
    values: List<Double>,
    lineColor: Color,
    gridColor: Color,
    valueFormatter: (Double) -> String,
    modifier: Modifier = Modifier,
    showLine: Boolean = true,
) {
    // -1 means no point is selected.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    val gridCount = 4
    val bottomGutter = 16f
    // Floored at 1.0, and 1.0 when values is empty, so the axis labels and the point scaling never
    // divide by zero.
    val yMax = values.maxOrNull()?.coerceAtLeast(1.0) ?: 1.0

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // Labels run from yMax down to 0 so that they line up with grid index 0 at the top.
            // With yMax 4000 they are $4K, $3K, $2K, $1K, $0.
            ChartYAxis(
                labels = (gridCount downTo 0).map { formatProfitAxisLabel(yMax * it / gridCount) },
                modifier = Modifier
                    .fillMaxHeight()
                    .width(ChartYAxisWidth),
                bottomGutter = bottomGutter,
                labelStyle = chartLabelStyle(),
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            ) {
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .chartCrosshairInput(
                            dataCount = values.size,
                            bottomGutter = bottomGutter,
                            onSelectedIndexChange = { selectedIndex = it },
                        ),
                ) {
                    val chartW = size.width
                    // Kept at least 1 so a canvas shorter than the gutter still gives positive
                    // grid spacing.
                    val chartH = max(size.height - bottomGutter, 1f)

                    // Dashed horizontal grid lines, including top and bottom edges
                    for (index in 0..gridCount) {
                        val y = index * chartH / gridCount
                        drawLine(
                            color = gridColor,
                            start = Offset(0f, y),
                            end = Offset(size.width, y),
                            strokeWidth = 1f,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f)),
                        )
                    }

                    if (showLine && values.size >= 2) {
                        val stepX = chartW / (values.size - 1).coerceAtLeast(1)
                        val fillPath = Path()
                        val strokePath = Path()
                        values.forEachIndexed { i, value ->
                            val x = i * stepX
                            // Maps a value onto the plot height, with yMax at the top and zero at
                            // the baseline. For example, yMax 2000, value 500 and chartH 200 give
                            // y = 150.
                            val y = chartH - (value / yMax.coerceAtLeast(1.0)).toFloat() * chartH
                            if (i == 0) {
                                // Fill area starts at the bottom-left corner
                                fillPath.moveTo(0f, chartH)
                                fillPath.lineTo(x, y)
                                strokePath.moveTo(x, y)
                            } else {
                                fillPath.lineTo(x, y)
                                strokePath.lineTo(x, y)
                            }
                        }
                        // Drops back to the baseline under the last point so the fill closes along
                        // the bottom edge.
                        fillPath.lineTo((values.size - 1) * stepX, chartH)
                        fillPath.close()
                        // Fill is drawn before the stroke so the line stays on top.
                        drawPath(fillPath, color = lineColor.copy(alpha = 0.25f))
                        drawPath(strokePath, color = lineColor, style = Stroke(width = 2f))
                    }
                }
                if (dates.isNotEmpty()) {
                    ChartTooltip(
                        modifier = Modifier.fillMaxSize(),
                        dataSize = dates.size,
                        selectedIndex = selectedIndex,
                        bottomGutter = bottomGutter,
                    ) { index ->
                        ChartTooltipBubble(
                            title = dates.getOrNull(index),
                            rows = listOf(
                                ChartTooltipRow(
                                    "Return",
                                    valueFormatter(values.getOrElse(index) { 0.0 }),
                                    lineColor,
                                    null,
                                ),
                            ),
                            compact = true,
                        )
                    }
                }
            }
        }
        ChartXAxis(
            dates = dates,
            modifier = Modifier
                .fillMaxWidth()
                .height(ChartXAxisHeight),
            showLabelAt = { i, n -> shouldShowChartDateLabel(i, n) },
            labelStyle = chartLabelStyle(),
        )
    }
}

/**
 * Truncates instead of rounding, so 1500 shows "$1K" and 999.9 shows "$999".
 */
private fun formatProfitAxisLabel(value: Double): String =
    if (value >= 1000.0) "\$" + (value / 1000).toInt() + "K" else "\$" + value.toInt()

/** Labels the first and last points always, and about every third of the range in between. */
fun shouldShowChartDateLabel(index: Int, total: Int): Boolean {
    if (total <= 4) return true
    if (index == 0 || index == total - 1) return true
    // For 10 points the step is 3, so labels fall at 0, 3, 6 and 9. For 11 points the step is 4,
    // giving 0, 4, 8 and the forced 10.
    val step = maxOf(1, ceil((total - 1) / 3.0).toInt())
    return index % step == 0
}
