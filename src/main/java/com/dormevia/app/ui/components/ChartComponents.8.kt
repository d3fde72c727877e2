package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.util.NumberFormat
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

// Profit chart with a canvas of stacked bars or smoothed lines, y-axis labels and date labels.
@Composable
fun DualProfitLineChart(
    dates: List<String>,
    realValues: List<Double>,
    virtualValues: List<Double>,
    yMin: Double,
    yMax: Double,
    yInterval: Double,
    showReturnChart: Boolean,
    modifier: Modifier = Modifier,
    touchEnabled: Boolean = true,
    isoDates: List<String> = emptyList(),
    valueFormatter: (Double) -> String = { "$" + NumberFormat.separator(it, 2) },
    stackedBars: Boolean = false
) {
    val leftGutterDp = 38.dp
    val rightGutterDp = if (stackedBars) 8.dp else 56.dp
    val bottomGutterDp = 22.dp
    val density = LocalDensity.current
    val leftGutterPx = with(density) { leftGutterDp.toPx() }
    val rightGutterPx = with(density) { rightGutterDp.toPx() }
    val bottomGutterPx = with(density) { bottomGutterDp.toPx() }
    // The divisor is floored at 1 so a zero or negative interval cannot divide by zero, and at
    // least one grid interval always exists. Example: yMin 0, yMax 100, yInterval 25 gives 4
    // intervals and 5 ticks.
    val gridCount = max(1, round((yMax - yMin) / max(yInterval, 1.0)).toInt())
    // Ticks run from yMax downward, so the first tick matches the top grid line and the top axis
    // label.
    val yTicks = (0..gridCount).map { index -> yMax - index * yInterval }
    // -1 means no point is selected
    var selectedIndex by remember(dates, realValues, virtualValues) { mutableIntStateOf(-1) }
    val activeIndex = selectedIndex.takeIf { it >= 0 }
    // The longest list sets the point count, so a shorter series never truncates the others.
    val pointCount = max(max(dates.size, realValues.size), virtualValues.size)
    // yRange is floored at 1 so a flat range (yMax equal to yMin) cannot divide by zero.
    val yRange = (yMax - yMin).coerceAtLeast(1.0)
    val chartCanvas = @Composable {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val chartW = (size.width - leftGutterPx - rightGutterPx).coerceAtLeast(1f)
            val chartH = (size.height - bottomGutterPx).coerceAtLeast(1f)
            yTicks.forEachIndexed { index, _ ->
                val y = chartH * index / max(gridCount, 1)
                drawLine(color = AgentsWorkingChartTheme.splitLine, start = Offset(leftGutterPx, y), end = Offset(leftGutterPx + chartW, y), strokeWidth = 1f)
            }

            // The clip keeps values outside yMin..yMax from painting into the gutters.
            clipRect(left = leftGutterPx, top = 0f, right = leftGutterPx + chartW, bottom = chartH) {
                if (showReturnChart && stackedBars && pointCount > 0) {
                    val slotW = chartW / max(pointCount, 1)
                    // The bar is half its slot, capped at 12dp. Example: chartW 300px and 10
                    // points give slotW 30 and a bar 15px wide.
                    val barW = min(slotW * 0.50f, 12.dp.toPx())
                    for (index in 0 until pointCount) {
                        // Negative values are clamped to 0 so the stack only grows upward from
                        // yMin. Indices past the end of a shorter list read as 0.
                        val realValue = realValues.getOrElse(index) { 0.0 }.coerceAtLeast(0.0)
                        val virtualValue = virtualValues.getOrElse(index) { 0.0 }.coerceAtLeast(0.0)
                        val slotLeft = leftGutterPx + index * slotW
                        val barX = slotLeft + (slotW - barW) / 2f
                        val baseY = yPosition(chartH, yMin, yRange, yMin)
                        val realY = yPosition(chartH, yMin, yRange, realValue)
                        // The virtual segment is stacked on top of the real one, so its top is at
                        // real plus virtual and its height runs down to realY.
                        val virtualY = yPosition(chartH, yMin, yRange, realValue + virtualValue)
                        if (realValue > 0.0) {
                            drawRect(color = AgentsWorkingChartTheme.realBar, topLeft = Offset(barX, realY), size = Size(barW, baseY - realY))
                        }
                        if (virtualValue > 0.0) {
                            drawRect(color = AgentsWorkingChartTheme.virtualBar, topLeft = Offset(barX, virtualY), size = Size(barW, realY - virtualY))
                        }
                    }
                } else if (showReturnChart && realValues.size >= 2) {
                    drawSmoothSeries(
                        values = realValues,
                        chartW = chartW,
                        leftGutter = leftGutterPx,
                        yPos = { value -> yPosition(chartH, yMin, yRange, value) },
                        lineColor = AgentsWorkingChartTheme.realLine,
                        markerColor = AgentsWorkingChartTheme.realMarker
                    )
                }
                // This is a separate check, not an else, so the virtual line is drawn after the
                // real one and paints over it.
                if (showReturnChart && !stackedBars && virtualValues.size >= 2) {
                    drawSmoothSeries(
                        values = virtualValues,
                        chartW = chartW,
                        leftGutter = leftGutterPx,
                        yPos = { value -> yPosition(chartH, yMin, yRange, value) },
                        lineColor = AgentsWorkingChartTheme.virtualLine,
                        markerColor = AgentsWorkingChartTheme.virtualMarker
                    )
                }
            }
        }
    }

    Box(modifier = modifier.fillMaxWidth().height(148.dp)) {
        // Touch selection needs at least two points. Otherwise the plain canvas is shown.
        if (touchEnabled && showReturnChart && pointCount >= 2) {
            TouchableChartContainer(
                modifier = Modifier.fillMaxSize(),
                selectedIndex = activeIndex,
                onSelectionChange = { selectedIndex = it ?: -1 },
                leftGutterPx = leftGutterPx,
                rightGutterPx = rightGutterPx,
                bottomGutterPx = bottomGutterPx,
                pointCount = pointCount,
                centerAlignedIndices = stackedBars,
                content = { index -> touchContent(isoDates, dates, valueFormatter, realValues, virtualValues, index) },
                chart = chartCanvas
            )
        } else {
            chartCanvas()
        }

        // The column takes the left gutter's width and the bottom gutter's padding, so
        // SpaceBetween lines the labels up with the grid lines, top to chartH.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .width(leftGutterDp)
                .fillMaxHeight()
                .padding(bottom = bottomGutterDp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.End
        ) {
            yTicks.forEach { value ->
                Text(
                    text = formatSignedAxisLabel(value),
                    color = AgentsWorkingChartTheme.axisLabel,
                    fontSize = 12.sp,
                    lineHeight = 12.sp,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }

        if (showReturnChart && !stackedBars) {
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                boxWithConstraintsContent(density, leftGutterPx, rightGutterPx, bottomGutterPx, realValues, virtualValues, yMin, yRange, this)
            }
        }

        Row(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = leftGutterDp, end = rightGutterDp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            dates.forEachIndexed { index, date ->
                val cellModifier = Modifier.weight(1f)
                if (shouldShowChartDateLabel(index, dates.size) && date.isNotBlank()) {
                    // The first and last labels are anchored to the chart edges, while unbounded
                    // wrapping lets the others overflow their cell evenly.
                    Box(modifier = cellModifier, contentAlignment = when (index) { 0 -> Alignment.CenterStart; dates.lastIndex -> Alignment.CenterEnd; else -> Alignment.Center }) {
                        Text(
                            text = date,
                            modifier = Modifier.wrapContentWidth(unbounded = true),
                            color = AgentsWorkingChartTheme.axisLabel,
                            fontSize = 12.sp,
                            textAlign = when (index) { 0 -> TextAlign.Start; dates.lastIndex -> TextAlign.End; else -> TextAlign.Center },
                            lineHeight = 12.sp,
                            overflow = TextOverflow.Visible,
                            softWrap = false,
                            maxLines = 1
                        )
                    }
                } else {
                    // The empty cell keeps its weight, so every remaining label stays over its own
                    // point.
                    Spacer(cellModifier)
                }
            }
        }
    }
}
