package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.theme.DashboardTheme

// Tooltip shown for the selected point of the whale score trend chart.
@Composable
private fun whaleScoreTooltip(
    labels: List<String>,
    seriesName: String,
    formatValue: (Double) -> String,
    values: List<Double>,
    color: Color,
    index: Int,
) {
    ChartTooltipBubble(
        title = labels.getOrNull(index),
        rows = listOf(ChartTooltipRow(seriesName, formatValue(values[index]), color)),
        modifier = Modifier.border(1.dp, Color(0xFF6235D0), RoundedCornerShape(8.dp)),
        showSwatches = true,
    )
}

@Composable
fun SimplePriceLineChart(
    values: List<Double>,
    positive: Boolean,
    modifier: Modifier = Modifier,
    lineColor: Color? = null,
    labels: List<String> = emptyList(),
    valueFormatter: (Double) -> String = { NumberFormat.separator(it) },
    tooltipLabel: String = "Price",
) {
    // Fewer than two points draws nothing, since stepX divides by size - 1.
    if (values.size < 2) return
    val color = lineColor ?: if (positive) DashboardTheme.moneyGreen else DashboardTheme.moneyRed
    val min = values.minOrNull() ?: 0.0
    val max = values.maxOrNull() ?: 1.0
    // For a flat positive series, this keeps range above zero; all values at 50.0 give a range of
    // 0.05 and a line along the bottom.
    val range = (max - min).coerceAtLeast(max * 0.001)
    val selectedIndex = remember { mutableIntStateOf(-1) }
    // -1 means no selection and is passed on as null.
    val selected = selectedIndex.intValue.takeIf { it >= 0 }
    val onSelect = remember { { idx: Int? -> selectedIndex.intValue = idx ?: -1 } }
    val size = values.size
    TouchableChartContainer(
        modifier = modifier,
        selectedIndex = selected,
        onSelect = onSelect,
        pointCount = size,
        tooltip = { idx ->
            ChartTooltipBubble(
                title = labels.getOrNull(idx),
                rows = listOf(ChartTooltipRow(tooltipLabel, valueFormatter(values[idx]), color)),
                showSwatches = true,
            )
        },
    ) {
        // The draw lambda is rebuilt only when values, color, min or range change.
        val drawLine = remember<DrawScope.() -> Unit>(values, color, min, range) {
            {
                // this.size is the DrawScope size, not the local point count.
                val stepX = this.size.width / (values.size - 1).toFloat()
                val path = Path()
                values.forEachIndexed { i, v ->
                    val x = i * stepX
                    // Canvas y grows downward, so min maps to the bottom and max to the top; with
                    // min 10 and range 20, a value of 20 sits at half height.
                    val y = this.size.height - ((v - min) / range).toFloat() * this.size.height
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                drawPath(path, color, style = Stroke(width = 2f))
            }
        }
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = drawLine)
    }
}
