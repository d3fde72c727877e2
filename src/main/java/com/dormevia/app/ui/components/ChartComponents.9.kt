package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.core.util.NumberFormat
import kotlin.math.round
import kotlin.math.roundToInt

/**
 * Two-series line chart of Real and Virtual values per epoch.
 */
@Composable
fun DualProfitLineChart(
    epochLabels: List<String>,
    epochDateLabels: List<String>,
    epochDateIsoLabels: List<String>,
    realValues: List<Double>,
    virtualValues: List<Double>,
    modifier: Modifier = Modifier,
    maxYOverride: Double? = null,
    xAxisSlotCount: Int = epochDateLabels.size.takeIf { it > 0 } ?: epochLabels.size,
    yAxisMode: ValidationChartYAxisMode = ValidationChartYAxisMode.Linear,
    tooltipValueFormatter: (Double) -> String = { value ->
        com.dormevia.app.ui.common.ValueDisplay.usdWithMinusNoSign(value)
    },
) {
    // -1 means no epoch is selected.
    var selectedIndex by remember { mutableIntStateOf(-1) }

    val allValues = realValues + virtualValues
    // Falls back from the override to the data peak, then to 1.0, so an empty, all-zero or
    // all-negative input still gives a positive scale.
    val maxVal = maxYOverride?.takeIf { it > 0.0 } ?: (allValues.maxOrNull()?.takeIf { it > 0.0 } ?: 1.0)
    // Linear mode adds 8% headroom above the peak (a 500 peak gives a 540 top); logarithmic mode
    // keeps the raw peak.
    val yMax = if (yAxisMode == ValidationChartYAxisMode.Linear) maxVal * 1.08 else maxVal
    val yMin = 0.0
    // yMin is 0, so this equals yMax; the floor keeps the division in yPos from reaching zero.
    val yRange = (yMax - yMin).coerceAtLeast(1e-9)

    val density = LocalDensity.current
    val leftGutterPx = with(density) { LeftLabelGutter.toPx() }
    val rightGutterPx = with(density) { RightInsetEndBadge.toPx() }
    val bottomGutterPx = with(density) { BottomGutter.toPx() }

    MetricChartTemplate(
        modifier = modifier,
        size = ChartTemplateSize.Standard,
        yLabels = computeYAxisLabelsValidation(
            if (yAxisMode == ValidationChartYAxisMode.Linear) yMax else maxVal,
            yAxisMode = yAxisMode,
        ),
        yScaleCaption = if (yAxisMode == ValidationChartYAxisMode.Logarithmic) {
            sctiChartText("vertical scale: logarithmic", "Eje vertical: logarítmico")
        } else {
            null
        },
        xLabels = epochDateLabels.ifEmpty { epochLabels },
        xAxisSlotCount = xAxisSlotCount,
        xAxisCaption = sctiChartText("Epochs", "Época"),
        showLegend = true,
        legendEntries = listOf(
            Triple("Real", AgentsWorkingChartTheme.realMarker, MetricLegendIndicatorShape.DottedLine),
            Triple("Virtual", AgentsWorkingChartTheme.virtualMarker, MetricLegendIndicatorShape.DottedLine),
        ),
        showBrandWatermark = false,
    ) {
        DualProfitLineChartInteractiveOverlay(
            modifier = Modifier.fillMaxSize(),
            epochLabels = epochLabels,
            epochDateLabels = epochDateLabels,
            xAxisSlotCount = xAxisSlotCount,
            leftLabelGutter = LeftLabelGutter,
            bottomGutter = BottomGutter,
            selectedIndex = selectedIndex,
            onSelectedIndexChange = { selectedIndex = it },
            realValues = realValues,
            virtualValues = virtualValues,
            tooltipContent = { index ->
                dualProfitTooltip(
                    isoDates = epochDateIsoLabels,
                    dates = epochDateLabels,
                    valueFormatter = tooltipValueFormatter,
                    realValues = realValues,
                    virtualValues = virtualValues,
                    index = index,
                )
            },
        )

        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            dualProfitChartContent(
                density = density,
                leftGutterPx = leftGutterPx,
                rightGutterPx = rightGutterPx,
                bottomGutterPx = bottomGutterPx,
                realValues = realValues,
                virtualValues = virtualValues,
                yMin = yMin,
                yRange = yRange,
            )
        }
    }
}

/**
 * Flips the axis for screen space: yMin maps to chartH (bottom) and yMin + yRange maps to 0 (top).
 */
private fun yPos(chartH: Float, yMin: Double, yRange: Double, value: Double): Float =
    chartH - ((value - yMin) / yRange).toFloat() * chartH

@Composable
private fun dualProfitTooltip(
    isoDates: List<String>,
    dates: List<String>,
    valueFormatter: (Double) -> String,
    realValues: List<Double>,
    virtualValues: List<Double>,
    index: Int,
) {
    // Falls back to the display date when the ISO list is shorter. Missing values are shown as
    // 0.0.
    ChartTooltipBubble(
        title = isoDates.getOrNull(index) ?: dates.getOrNull(index),
        rows = listOf(
            ChartTooltipRow("Real", valueFormatter(realValues.getOrElse(index) { 0.0 }), AgentsWorkingChartTheme.realMarker),
            ChartTooltipRow("Virtual", valueFormatter(virtualValues.getOrElse(index) { 0.0 }), AgentsWorkingChartTheme.virtualMarker),
        ),
    )
}

@Composable
private fun BoxWithConstraintsScope.dualProfitChartContent(
    density: androidx.compose.ui.unit.Density,
    leftGutterPx: Float,
    rightGutterPx: Float,
    bottomGutterPx: Float,
    realValues: List<Double>,
    virtualValues: List<Double>,
    yMin: Double,
    yRange: Double,
) {
    val totalWidthPx = with(density) { maxWidth.toPx() }
    val totalHeightPx = with(density) { maxHeight.toPx() }
    // Floors of 1 px keep the plot size positive when the gutters exceed the available box.
    val chartW = (totalWidthPx - leftGutterPx - rightGutterPx).coerceAtLeast(1f)
    val chartH = (totalHeightPx - bottomGutterPx).coerceAtLeast(1f)
    val realColor = AgentsWorkingChartTheme.realMarker
    val virtualColor = AgentsWorkingChartTheme.virtualMarker

    fun yPx(value: Double): Float = yPos(chartH, yMin, yRange, value)

    // Each badge sits just right of and above the last point of its series.
    if (realValues.size >= 2) {
        // Uses the same spacing as drawSmoothSeries, so the badge lines up with the last point.
        // For example, 5 values across 400 px give a step of 100 and an end at leftGutterPx + 400.
        val stepX = chartW / (realValues.size - 1).coerceAtLeast(1)
        val endX = leftGutterPx + (realValues.size - 1) * stepX
        val endY = yPx(realValues.last())
        // Keyed on the end point so the offset lambda is rebuilt only when the last point moves.
        val realLabelOffset = remember(endX, endY) {
            { _: androidx.compose.ui.unit.Density ->
                IntOffset((endX + 8f).roundToInt(), (endY - 8f).roundToInt())
            }
        }
        SeriesEndBadge("Real", realColor, Modifier.offset(realLabelOffset))
    }

    if (virtualValues.size >= 2) {
        val stepX = chartW / (virtualValues.size - 1).coerceAtLeast(1)
        val endX = leftGutterPx + (virtualValues.size - 1) * stepX
        val endY = yPx(virtualValues.last())
        val virtualLabelOffset = remember(endX, endY) {
            { _: androidx.compose.ui.unit.Density ->
                IntOffset((endX + 8f).roundToInt(), (endY - 8f).roundToInt())
            }
        }
        SeriesEndBadge("Virtual", virtualColor, Modifier.offset(virtualLabelOffset))
    }
}

@Composable
private fun SeriesEndBadge(
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Text(
        text = label,
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 4.dp, vertical = 2.dp),
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}

private fun DrawScope.drawSmoothSeries(
    values: List<Double>,
    chartW: Float,
    leftGutter: Float,
    yPos: (Double) -> Float,
    lineColor: Color,
    markerColor: Color,
) {
    // The floor of 1 avoids dividing by zero for a single value; that case then returns below
    // without drawing.
    val points = values.mapIndexed { i, v ->
        Offset(leftGutter + i * chartW / (values.size - 1).coerceAtLeast(1), yPos(v))
    }
    if (points.size < 2) return
    val path = Path().apply { moveTo(points[0].x, points[0].y) }
    for (i in 1 until points.size) {
        val prev = points[i - 1]
        val cur = points[i]
        val midX = (prev.x + cur.x) / 2f
        // Both control points share midX and take the y of their own endpoint, so each segment
        // leaves and enters its points flat and never overshoots the two values.
        path.cubicTo(midX, prev.y, midX, cur.y, cur.x, cur.y)
    }
    drawPath(path, lineColor, style = Stroke(width = 2f, cap = StrokeCap.Round))
    points.forEach { pt ->
        drawCircle(markerColor, radius = 3f, center = pt)
    }
}

private fun formatSignedAxisLabel(value: Double): String {
    // kotlin.math.round sends ties to the even integer (2.5 becomes 2), and toInt saturates at the
    // Int range.
    val intVal = round(value).toInt()
    val abs = NumberFormat.separator(kotlin.math.abs(intVal), 0)
    // The minus sign goes before the dollar sign, as in "-$5".
    return if (intVal < 0) "-\$$abs" else "\$$abs"
}

private fun stakingChartYMax(peak: Double): Double = when {
    // A non-positive peak gets a fixed top of 1.0. Otherwise the top has the same 8% headroom as
    // the linear profit chart.
    peak <= 0.0 -> 1.0
    else -> peak * 1.08
}

private fun formatStakingAprAxis(value: Double): String =
    NumberFormat.separator(value, if (value % 1.0 == 0.0) 0 else 2)

/**
 * Gives first, middle and last: 7 gives [0, 3, 6], and 4 gives [0, 2, 3].
 */
private fun sparseChartLabelIndices(count: Int): List<Int> = when {
    count <= 0 -> emptyList()
    count == 1 -> listOf(0)
    count == 2 -> listOf(0, count - 1)
    else -> listOf(0, count / 2, count - 1)
}
