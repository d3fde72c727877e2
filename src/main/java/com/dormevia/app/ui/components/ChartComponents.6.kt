package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.util.NumberFormat
import kotlin.math.max

@Composable
fun TotalEarningsLineChart(
    values: List<Double>,
    labels: List<String>,
    lineColor: Color,
    modifier: Modifier = Modifier,
    tooltipLabel: String = "Earnings",
    hasTodayPoint: Boolean = false,
    blinkVisible: Boolean = true,
    valueFormatter: (Double) -> String = remember { { v: Double -> NumberFormat.separator(v, 1) } },
) {
    // At least two points are needed because x positions divide by size - 1.
    if (values.size < 2) return

    val yLabelGutter = 42f
    val xAxisBottomGutter = 24f
    val minVal = values.minOrNull() ?: 0.0
    val maxVal = values.maxOrNull() ?: 0.0

    // A flat series would give a zero range, so the range is floored at 0.1% of the maximum and
    // then at 1.0. For example, all values at 500 give max(0, 0.5, 1.0) = 1.0.
    val valueRange = (maxVal - minVal).coerceAtLeast(maxVal * 0.001).coerceAtLeast(1.0)

    // Adds 3% headroom below the data. When the minimum is zero or below, the bottom is clamped at
    // 0. For example, min 100 and max 200 give a range of 100, so the axis runs from 97 to 203.
    val yAxisMin = if (minVal > 0.0) {
        minVal - valueRange * 0.03
    } else {
        max(0.0, minVal - valueRange * 0.03)
    }
    val yAxisMax = maxVal + valueRange * 0.03
    // The floor of 1.0 keeps the y mapping below from dividing by zero.
    val currentRange = (yAxisMax - yAxisMin).coerceAtLeast(1.0)

    // -1 means nothing is selected, because an int state cannot hold null. It is mapped back to
    // null on the next line.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    val selectedIndexValue = if (selectedIndex >= 0) selectedIndex else null
    // The lambda is remembered so its identity stays stable across recompositions.
    val onSelectIndex = remember {
        { index: Int? -> selectedIndex = index ?: -1 }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            TouchableChartContainer(
                modifier = Modifier.fillMaxSize(),
                selectedIndex = selectedIndexValue,
                onSelectIndex = onSelectIndex,
                yLabelGutterDp = yLabelGutter,
                bottomGutterDp = xAxisBottomGutter,
                pointCount = values.size,
                tooltipContent = { idx ->
                    Column(
                        modifier = Modifier
                            .background(FitWhaleColors.CardSurface, RoundedCornerShape(6.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // Labels may be shorter than values, so a missing entry falls back to an
                        // empty string.
                        val date = labels.getOrElse(idx) { "" }
                        val value = values.getOrElse(idx) { 0.0 }
                        Text(
                            text = date,
                            color = FitWhaleColors.TextSecondary,
                            fontSize = 11.sp,
                        )
                        Text(
                            text = "$tooltipLabel: ${valueFormatter(value)}",
                            color = lineColor,
                            fontSize = 11.sp,
                        )
                    }
                },
                chartContent = {
                    Canvas(
                        modifier = Modifier.fillMaxSize(),
                        onDraw = remember(values, yAxisMin, currentRange, lineColor, hasTodayPoint, blinkVisible) {
                            {
                                val width = size.width
                                val height = size.height
                                // The gutters are reserved for the axis labels. Each size is kept
                                // at least 1px so the mapping never collapses.
                                val chartW = (width - yLabelGutter.dp.toPx()).coerceAtLeast(1f)
                                val chartH = (height - xAxisBottomGutter.dp.toPx()).coerceAtLeast(1f)

                                val path = Path()
                                values.forEachIndexed { index, value ->
                                    val x = (index.toFloat() / (values.size - 1)) * chartW
                                    // Canvas y grows downward, so the value's fraction of the
                                    // range is subtracted from chartH. yAxisMin lands on chartH
                                    // and yAxisMax lands near 0.
                                    val y = (chartH - ((value - yAxisMin) / currentRange) * chartH).toFloat()
                                    if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
                                }

                                // 영역 그라데이션
                                val areaPath = Path()
                                values.forEachIndexed { index, value ->
                                    val x = (index.toFloat() / (values.size - 1)) * chartW
                                    val y = (chartH - ((value - yAxisMin) / currentRange) * chartH).toFloat()
                                    if (index == 0) areaPath.moveTo(x, y) else areaPath.lineTo(x, y)
                                }
                                // The fill drops from the last point to the baseline and returns
                                // to x = 0, so the gradient covers the area under the line.
                                areaPath.lineTo(chartW, chartH)
                                areaPath.lineTo(0f, chartH)
                                areaPath.close()
                                drawPath(
                                    areaPath,
                                    brush = Brush.verticalGradient(
                                        listOf(lineColor.copy(alpha = 0.15f), lineColor.copy(alpha = 0.0f)),
                                        startY = 0f,
                                        endY = chartH,
                                    )
                                )

                                // 메인 라인
                                drawPath(
                                    path,
                                    color = lineColor,
                                    style = Stroke(
                                        width = 2.dp.toPx(),
                                        cap = StrokeCap.Round,
                                        join = StrokeJoin.Round
                                    ),
                                )

                                // 오늘 날짜 블링크 원
                                if (hasTodayPoint && values.isNotEmpty()) {
                                    val lastIndex = values.size - 1
                                    // For the last index this always works out to chartW.
                                    val cx = (lastIndex.toFloat() / (values.size - 1)) * chartW
                                    val cy = (chartH - ((values.last() - yAxisMin) / currentRange) * chartH).toFloat()

                                    // Alternating blinkVisible switches between a haloed ring with
                                    // a white centre and a plain solid dot.
                                    if (blinkVisible) {
                                        drawCircle(lineColor.copy(alpha = 0.6f), radius = 6.dp.toPx(), center = Offset(cx, cy))
                                        drawCircle(Color.White, radius = 4.dp.toPx(), center = Offset(cx, cy))
                                    } else {
                                        drawCircle(lineColor, radius = 4.dp.toPx(), center = Offset(cx, cy))
                                    }
                                }
                            }
                        }
                    )
                }
            )

            // Y축 레이블
            androidx.compose.foundation.layout.Column(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(bottom = xAxisBottomGutter.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // The labels run top to bottom as max, midpoint and min. SpaceBetween spreads them
                // over the chart height, and the bottom padding excludes the x-axis gutter.
                listOf(yAxisMax, (yAxisMax + yAxisMin) / 2.0, yAxisMin).forEach { v ->
                    Text(text = formatCompactAxis(v), color = Color(0xFF999999), fontSize = 8.sp)
                }
            }
        }

        // X축 레이블 (Y축 여백만큼 오른쪽)
        if (labels.isNotEmpty()) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = yLabelGutter.dp, top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The labels are spaced evenly by SpaceBetween rather than placed at each point's
                // computed x.
                labels.forEach { label ->
                    Text(text = label, color = Color(0xFF999999), fontSize = 8.sp, maxLines = 1)
                }
            }
        }
    }
}
