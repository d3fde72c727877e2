package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.theme.DashboardTheme

private const val DONUT_INNER_RATIO = 0.5f
private const val DONUT_OUTER_RATIO = 0.7f
private const val DONUT_SELECTED_SCALE = 1.08f

@Composable
fun ProfitLineChart(dates: List<String>, values: List<Double>, yMax: Double, showLine: Boolean, modifier: Modifier = Modifier, touchEnabled: Boolean = true, showDateRangeFooter: Boolean = false, yInterval: Double? = null, valueFormatter: (Double) -> String = { NumberFormat.separator(it) }) {
    val lineColor = Color(0xFF14CA74)
    val gridColor = Color.White.copy(alpha = 0.20f)
    val axisLabel = Color.White.copy(alpha = 0.6f)
    val bottomGutter = 18f
    // Bar mode with yMax up to 60 steps by 10, otherwise six steps with a floor of 1. For example,
    // bars with yMax 40 give step 10 and 4 intervals, and yMax 300 gives step 50 and 6 intervals.
    val effectiveInterval = yInterval ?: if (yMax <= 60.0 && !showLine) 10.0 else (yMax / 6).coerceAtLeast(1.0)
    // Truncates, so a yMax that is not a multiple of the step leaves a partial gap. At least one
    // interval always gives two ticks, even when yMax is 0.
    val intervals = (yMax / effectiveInterval).toInt().coerceAtLeast(1)
    // Tick values from the top (yMax) down to the bottom grid line.
    val yTickValues = (0..intervals).map { i -> yMax - i * effectiveInterval }
    val chartAreaDp = 148.dp
    // -1 means nothing is selected, and activeIndex turns it into null for the container.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    val activeIndex = selectedIndex.takeIf { it >= 0 }
    Column(modifier = modifier.fillMaxWidth().height(chartAreaDp)) {
        Row(modifier = Modifier.weight(1f)) {
            Column(
                modifier = Modifier.width(34.dp).fillMaxHeight().padding(bottom = bottomGutter.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.End,
            ) {
                yTickValues.forEach { value ->
                    Text(text = formatProfitAxisLabel(value), color = axisLabel, fontSize = 9.sp, maxLines = 1)
                }
            }
            Box(modifier = Modifier.weight(1f).fillMaxHeight().padding(bottom = bottomGutter.dp), contentAlignment = Alignment.TopStart) {
                val plot: @Composable () -> Unit = {
                    Canvas(Modifier.fillMaxSize()) {
                        drawProfitGrid(bottomGutter, intervals, gridColor, showLine, values, lineColor, yMax, this)
                    }
                }
                // Selection and tooltips exist only for a touch-enabled line chart. Bars draw the
                // plain canvas.
                if (touchEnabled && showLine) {
                    TouchableChartContainer(
                        Modifier.fillMaxSize(),
                        activeIndex,
                        { selectedIndex = it ?: -1 },
                        0f,
                        endPaddingPx = 0f,
                        itemCount = values.size,
                        tooltip = { index ->
                            ProfitLineTooltip(
                                date = dates.getOrNull(index).orEmpty(),
                                value = values.getOrNull(index) ?: 0.0,
                                color = lineColor,
                                valueFormatter = valueFormatter,
                            )
                        },
                        content = plot,
                    )
                } else {
                    plot()
                }
            }
        }
        // Matches the 34.dp axis column, so date cells sit under the plot.
        Row(modifier = Modifier.fillMaxWidth().padding(start = 34.dp)) {
            dates.forEachIndexed { index, date ->
                val cellModifier = Modifier.weight(1f)
                if (shouldShowChartDateLabel(index, dates.size) && date.isNotBlank()) {
                    Text(
                        text = date,
                        modifier = cellModifier,
                        color = axisLabel,
                        fontSize = 9.sp,
                        textAlign = when (index) {
                            // The end labels align to the row edges. A single date takes Start.
                            0 -> TextAlign.Start
                            dates.lastIndex -> TextAlign.End
                            else -> TextAlign.Center
                        },
                        maxLines = 1,
                    )
                } else {
                    Spacer(cellModifier)
                }
            }
        }
    }
    if (showDateRangeFooter && dates.isNotEmpty()) {
        val first = dates.firstOrNull().orEmpty()
        val last = dates.lastOrNull().orEmpty()
        Text(
            text = "$first — $last",
            modifier = Modifier.fillMaxWidth(),
            color = DashboardTheme.textMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
