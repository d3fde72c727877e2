package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.util.NumberFormat

// Draws the score line chart with its y-axis labels and x-axis labels.
@Composable
fun WhaleScoreTrendChart(
    values: List<Double>,
    labels: List<String>,
    seriesName: String,
    color: Color,
    percentFormat: Boolean,
    modifier: Modifier = Modifier
) {
    // An empty series renders nothing, not even the axes.
    if (values.isEmpty()) return
    val leftPadding = 28f
    val bottomPadding = 22f
    val axisMuted = Color(0xFF9098A0)
    // -1 stands for no selection and becomes a null activeIndex.
    val selectedIndex = remember { mutableIntStateOf(-1) }
    val activeIndex = selectedIndex.intValue.takeIf { it >= 0 }
    // The axis labels are fixed at 0–100 whatever the data range, matching the clamp applied to
    // points.
    val axisLabels = if (percentFormat) listOf("100%", "75%", "50%", "25%", "0%") else listOf("100", "75", "50", "25", "0")
    val formatValue: (Double) -> String = remember(percentFormat) {
        { value ->
            if (percentFormat) "${value.toInt()}%" else NumberFormat.separator(value, 1)
        }
    }

    Column(modifier = modifier) {
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            TouchableChartContainer(
                modifier = Modifier.fillMaxSize(),
                activeIndex = activeIndex,
                onActiveIndexChange = { index -> selectedIndex.intValue = index ?: -1 },
                insetLeft = leftPadding,
                bottomPadding = bottomPadding,
                pointCount = values.size,
                bubbleLayerContent = {
                    seriesBubbleLayer(
                        index = it,
                        raw = values.getOrNull(it),
                        formatted = values.getOrNull(it)?.let(formatValue),
                        label = labels.getOrNull(it),
                        seriesName = seriesName,
                        color = color,
                    )
                }
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val padTop = 0f
                    val padRight = 8f
                    val padBottom = bottomPadding
                    val chartW = size.width - leftPadding - padRight
                    val chartH = size.height - padTop - padBottom
                    // These gridlines use the same fractions as axisLabels, from baseline (0) to
                    // top (100).
                    for (i in listOf(0, 25, 50, 75, 100)) {
                        val y = padTop + chartH - (i / 100f) * chartH
                        drawLine(
                            color = axisMuted.copy(alpha = 0.1f),
                            start = Offset(leftPadding, y),
                            end = Offset(size.width, y),
                            strokeWidth = 1f,
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f))
                        )
                    }
                    // Points are spread evenly across the plot width. With 5 values and chartW =
                    // 300, stepX = 75. A single value has no spacing and is centred instead.
                    val stepX = if (values.size <= 1) 0f else chartW / (values.size - 1).toFloat()
                    val fillPath = Path()
                    val linePath = Path()
                    values.forEachIndexed { i, v ->
                        val x = leftPadding + if (values.size == 1) chartW / 2f else i * stepX
                        // Values are read on a fixed 0–100 scale and clamped, so 130 sits on the
                        // top gridline and -5 on the baseline. With chartH = 200, a value of 40
                        // gives y = 200 - 0.4 * 200 = 120.
                        val frac = (v / 100.0).toFloat().coerceIn(0f, 1f)
                        val y = padTop + chartH - frac * chartH
                        if (i == 0) {
                            // The fill outline starts on the baseline under the first point, so
                            // closing it runs back along the baseline.
                            fillPath.moveTo(x, padTop + chartH)
                            fillPath.lineTo(x, y)
                            linePath.moveTo(x, y)
                        } else {
                            fillPath.lineTo(x, y)
                            linePath.lineTo(x, y)
                        }
                        drawCircle(color = color, radius = 4f, center = Offset(x, y))
                    }
                    // With fewer than two points only the dot is drawn, with no line or area fill.
                    if (values.size >= 2) {
                        // This drops to the baseline under the last point before closing the fill
                        // outline.
                        fillPath.lineTo(leftPadding + (values.size - 1) * stepX, padTop + chartH)
                        fillPath.close()
                        drawPath(fillPath, color.copy(alpha = 0.25f))
                        drawPath(linePath, color, style = Stroke(width = 2f, cap = StrokeCap.Round))
                    }
                }
            }
            Column(
                modifier = Modifier.align(Alignment.CenterStart).padding(bottom = bottomPadding.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // SpaceBetween lays the labels from 100 at the top down to 0, matching the
                // gridline order.
                axisLabels.forEach { Text(it, color = axisMuted.copy(alpha = 0.8f), fontSize = 8.sp) }
            }
        }
        if (labels.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = (leftPadding).dp, top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                labels.forEach { Text(it, color = axisMuted.copy(alpha = 0.8f), fontSize = 8.sp) }
            }
        }
    }
}
