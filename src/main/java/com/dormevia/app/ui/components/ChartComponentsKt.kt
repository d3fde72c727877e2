/*
 * Draws Compose line charts together with the axis, crosshair and tooltip pieces they share, plus
 * date-label helpers. ProfitLineChart puts a Y-axis column beside a canvas and an X-axis row below
 * them. Taps and drags on the canvas go through chartCrosshairInput into a selected-index state,
 * and ChartTooltip reads that state to draw a dashed cursor and a bubble. The Y axis, the canvas
 * and the cursor all subtract the same bottom gutter in pixels, so labels, grid and cursor share
 * one plot height. The X axis is padded by ChartYAxisWidth so its cells start where the plot does.
 */
@file:Suppress("FunctionName")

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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.dormevia.app.core.util.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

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
    // -1 means nothing is selected. ChartTooltip draws nothing while the value is outside the
    // index range.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    val gridCount = 4
    val bottomGutter = 16f
    // Empty data gives 1.0, and a maximum below 1 is raised to 1, so every division by yMax below
    // is by at least 1.
    val yMax = values.maxOrNull()?.coerceAtLeast(1.0) ?: 1.0

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) {
            // Five labels run from top to bottom. For example, yMax 2500 gives "$2K", "$1K",
            // "$1K", "$625" and "$0" at the grid lines from top to bottom.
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
                    // The plot ends bottomGutter px above the canvas bottom, and its height is
                    // kept at least 1 so the y maths never works on zero or negative height.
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
                        // Points span the full width, at x = i·w/(n−1). ChartTooltip places its
                        // cursor with the same formula, so the cursor lands on the point.
                        val stepX = chartW / (values.size - 1).coerceAtLeast(1)
                        val fillPath = Path()
                        val strokePath = Path()
                        values.forEachIndexed { i, value ->
                            val x = i * stepX
                            // The value is scaled to the plot height with 0 at the bottom. For
                            // example, 500 with yMax 1000 on a 200 px plot gives y = 100.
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
                        // This drops from the last point to the bottom-right corner. Closing the
                        // path then returns to the bottom-left corner, so the fill covers the area
                        // under the line.
                        fillPath.lineTo((values.size - 1) * stepX, chartH)
                        fillPath.close()
                        drawPath(fillPath, color = lineColor.copy(alpha = 0.25f))
                        // The stroke is drawn after the translucent fill so the line stays on top.
                        drawPath(strokePath, color = lineColor, style = Stroke(width = 2f))
                    }
                }
                // The tooltip takes its index range from dates. A value missing at that index
                // shows as 0.0.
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
                                ),
                            ),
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
 * Values of 1000 or more are truncated to whole thousands, so 1999 gives "$1K"; smaller values are
 * truncated to whole dollars.
 */
internal fun formatProfitAxisLabel(value: Double): String =
    if (value >= 1000.0) "\$" + (value / 1000).toInt() + "K" else "\$" + value.toInt()

/** Labels the first and last points always, and about every third of the range in between. */
fun shouldShowChartDateLabel(index: Int, total: Int): Boolean {
    if (total <= 4) return true
    if (index == 0 || index == total - 1) return true
    // For example, total 7 gives step 2 and labels 0, 2, 4 and 6. Total 8 gives step 3 and labels
    // 0, 3 and 6, with 7 added as the last index.
    val step = maxOf(1, ceil((total - 1) / 3.0).toInt())
    return index % step == 0
}

// Tooltip shown for the selected point of the staking trend chart.
@Composable
internal fun StakingTooltip(
    labels: List<String>,
    valueLabel: String,
    isApr: Boolean,
    data: List<Double>,
    color: Color,
    index: Int,
) {
    // The title is null when labels has no entry at index. data[index] has no such fallback, so
    // index must be valid for data.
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
internal fun drawStakingChart(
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
        // Plot height is the canvas height minus bottomPads.
        val h = size.height - bottomPads
        yTicks.forEach { tick ->
            val y = h - ((tick / yMax).toFloat().coerceIn(0f, 1f)) * h
            drawLine(gridColor, Offset(0f, y), Offset(w, y), 1f)
        }
        // Step is 0 for a single value, whose x is then centred at w/2.
        val step = if (data.size <= 1) 0f else w / (data.size - 1)
        val fillPath = Path()
        val linePath = Path()
        data.forEachIndexed { index, v ->
            val x = if (data.size == 1) w / 2f else index * step
            val y = h - ((v / yMax).toFloat().coerceIn(0f, 1f)) * h
            if (index == 0) {
                fillPath.moveTo(x, h)
                fillPath.lineTo(x, y)
                linePath.moveTo(x, y)
            } else {
                fillPath.lineTo(x, y)
                linePath.lineTo(x, y)
            }
        }
        // With fewer than two values only the grid lines are drawn.
        if (data.size >= 2) {
            fillPath.lineTo((data.size - 1) * step, h)
            fillPath.close()
            // The gradient runs from 35% alpha at the top to 5% at the bottom.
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

/**
 * Returns seven labels, oldest first, ending with today.
 */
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
    // Only the date part is kept, so any time suffix is dropped before parsing.
    val d = isoDate.take(10)
    return try {
        val inFmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val outFmt = SimpleDateFormat("MMM d", Locale.US)
        // SimpleDateFormat parses leniently by default, so out-of-range fields roll over instead
        // of failing. Unparseable text throws, and the catch below returns the input unchanged.
        inFmt.parse(d)?.let { outFmt.format(it) } ?: isoDate
    } catch (_: Exception) {
        isoDate
    }
}

/**
 * ChartXAxis uses the same width as its start padding, so the date cells begin where the plot
 * does.
 */
val ChartYAxisWidth = 34.dp
val ChartXAxisHeight = 18.dp

@Composable
fun chartLabelStyle(): TextStyle = TextStyle(color = Color.White.copy(alpha = 0.6f), fontSize = 9.sp)

/** Labels run top to bottom over the plot height, which ends [bottomGutter] px above the bottom. */
@Composable
fun ChartYAxis(
    labels: List<String>,
    modifier: Modifier = Modifier,
    bottomGutter: Float = 0f,
    labelStyle: TextStyle = chartLabelStyle(),
) {
    // The gutter is given in pixels to match the canvas maths, so it is converted to dp for
    // padding.
    val gutter = with(LocalDensity.current) { bottomGutter.toDp() }
    // SpaceBetween puts the first label at the top edge of the plot and the last at its bottom
    // edge, matching the outer grid lines.
    Column(
        modifier = modifier.padding(bottom = gutter),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.End,
    ) {
        labels.forEach { Text(it, style = labelStyle, maxLines = 1) }
    }
}

/** One equal cell per date, starting after the y-axis column; [showLabelAt] gets (index, count). */
@Composable
fun ChartXAxis(
    dates: List<String>,
    modifier: Modifier = Modifier,
    showLabelAt: (Int, Int) -> Boolean = { _, _ -> true },
    labelStyle: TextStyle = chartLabelStyle(),
) {
    Row(modifier = modifier.padding(start = ChartYAxisWidth)) {
        dates.forEachIndexed { index, date ->
            Box(Modifier.weight(1f)) {
                if (showLabelAt(index, dates.size)) Text(date, style = labelStyle, maxLines = 1)
            }
        }
    }
}

/**
 * Taps and horizontal drags pick the nearest point across the full width; a tap in the bottom
 * gutter or outside the plot reports -1.
 */
fun Modifier.chartCrosshairInput(
    dataCount: Int,
    bottomGutter: Float,
    onSelectedIndexChange: (Int) -> Unit,
): Modifier = this
    .pointerInput(dataCount, bottomGutter) {
        // A tap in the gutter or a null index reports -1, which clears the selection.
        detectTapGestures { offset ->
            val inPlot = offset.y <= size.height - bottomGutter
            val index = if (inPlot) chartIndexFromTouch(offset.x, dataCount, 0f, size.width.toFloat()) else null
            onSelectedIndexChange(index ?: -1)
        }
    }
    .pointerInput(dataCount, bottomGutter) {
        // A drag does not check the gutter. A null index leaves the current selection in place.
        detectHorizontalDragGestures { change, _ ->
            change.consume()
            chartIndexFromTouch(change.position.x, dataCount, 0f, size.width.toFloat())?.let(onSelectedIndexChange)
        }
    }

/** Draws the cursor at [selectedIndex] and shows [content] above it; nothing while it is -1. */
@Composable
fun ChartTooltip(
    modifier: Modifier = Modifier,
    dataSize: Int,
    selectedIndex: Int,
    bottomGutter: Float = 0f,
    content: @Composable (Int) -> Unit,
) {
    // This returns before remember, so width starts at 0 again each time a selection appears.
    if (selectedIndex !in 0 until dataSize) return
    var width by remember { mutableIntStateOf(0) }
    // Until onSizeChanged reports the size and recomposes, width is 0 and x is 0. For example,
    // width 600 with 7 points and index 3 gives x = 300.
    val x = if (dataSize <= 1) width / 2f else width * selectedIndex / (dataSize - 1f)
    Box(modifier = modifier.onSizeChanged { width = it.width }) {
        Canvas(Modifier.fillMaxSize()) {
            drawLine(
                color = Color.White.copy(alpha = 0.35f),
                start = Offset(x, 0f),
                end = Offset(x, max(size.height - bottomGutter, 0f)),
                strokeWidth = 1f,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f)),
            )
        }
        Box(
            Modifier.offset {
                val half = 56.dp.toPx()
                // The bubble's left edge is x − 56 dp, clamped so that 112 dp stays inside the
                // width. At density 1 and width 600, x = 300 gives 244, x = 20 gives 0, and x =
                // 590 gives 488.
                IntOffset((x - half).coerceIn(0f, max(width - 2 * half, 0f)).roundToInt(), 0)
            },
        ) {
            content(selectedIndex)
        }
    }
}
