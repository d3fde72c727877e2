package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/*
 * Staking trend chart: lays out the y-axis labels, the touchable chart area and
 * the sparse x-axis labels.
 */
@Composable
fun StakingMobileTrendChart(
    values: List<Double>,
    labels: List<String>,
    color: Color,
    valueLabel: String,
    axisMode: StakingChartAxisMode,
    isApr: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // An empty list becomes two zero points, so the chart, the touch area and the x-axis labels
    // always have at least two points. This keeps maxOrNull from ever returning null here.
    val data = if (values.isEmpty()) listOf(0.0, 0.0) else values
    val maxInSet = data.maxOrNull() ?: 0.0
    val yMax = stakingChartYMax(maxInSet)
    val yTicks = when (axisMode) {
        // Full mode puts ticks at thirds; for example, yMax 300 gives 0, 100, 200 and 300.
        StakingChartAxisMode.Full -> listOf(0.0, yMax / 3.0, 2 * yMax / 3.0, yMax)
        StakingChartAxisMode.MinMax -> listOf(0.0, yMax)
    }

    val axisMuted = Color(0xFF9098A0)
    val gridColor = Color.White.copy(alpha = 0.12f)
    val leftGutter = 34f
    val bottomGutter = 18f

    val formatY = if (isApr) ::formatAprAxis else ::formatAxis

    // Keyed on values, so a new data set clears the selection and a stale index never points past
    // the new list. -1 means nothing is selected; the next line turns it into null for the
    // container.
    var selectedIndex by remember(values) { mutableIntStateOf(-1) }
    val selectedIdx = selectedIndex.takeIf { it >= 0 }

    // Sparse subset of indices that get an x-axis label.
    val xIndices = sparseChartLabelIndices(data.size)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Fixed-width leading gutter for the y-axis labels.
            Column(
                modifier = Modifier
                    .width(leftGutter.dp)
                    .fillMaxHeight()
                    .padding(bottom = bottomGutter.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // reversed so the lowest tick shows at the bottom, max at top
                yTicks.reversed().forEach { tick ->
                    Text(
                        text = formatY(tick),
                        color = axisMuted,
                        fontSize = 8.sp,
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
            // The left gutter is 0 because the y-axis labels sit in their own column outside this
            // container. The bottom gutter matches the canvas, so touches map onto the same plot
            // height that is drawn.
            TouchableChartContainer(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                selectedIndex = selectedIdx,
                onSelectedChange = { idx -> selectedIndex = idx ?: -1 },
                leftGutterPx = 0f,
                bottomGutterPx = bottomGutter,
                dataSize = data.size,
                tooltipContent = { idx ->
                    trendTooltipContent(
                        labels = labels,
                        valueLabel = valueLabel,
                        isApr = isApr,
                        data = data,
                        color = color,
                        index = idx,
                    )
                },
                canvasContent = {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        drawTrendGridAndLine(
                            bottomGutter = bottomGutter,
                            yTicks = yTicks,
                            data = data,
                            color = color,
                            yMax = yMax,
                            gridColor = gridColor,
                        )
                    }
                },
            )
        }

        // X-axis labels at the sparse indices.
        if (labels.isNotEmpty() && xIndices.isNotEmpty()) {
            // The start padding equals the y-axis gutter, so the first label lines up with the
            // left edge of the plot.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = leftGutter.dp, end = 8.dp)
                    .height(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // labels can be shorter than data, for example when empty values are padded to two
                // points, so a missing label shows as blank text.
                xIndices.forEach { i ->
                    val raw = labels.getOrNull(i).orEmpty()
                    Text(
                        text = raw,
                        color = axisMuted,
                        fontSize = 8.sp,
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
