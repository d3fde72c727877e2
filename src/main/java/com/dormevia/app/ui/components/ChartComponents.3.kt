package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.ranges.coerceAtLeast

@Composable
fun AllocationPieChart(
    slices: List<ChartSlice>,
    modifier: Modifier = Modifier,
    size: Dp = 186.dp,
    showExternalLabels: Boolean = true,
    showAnchorLegend: Boolean = true
) {
    // With an empty list nothing is drawn and no state is created, so taps and selection only
    // exist when there is at least one slice.
    if (slices.isEmpty()) return
    var selectedIndex by rememberSaveable { mutableIntStateOf(-1) }
    // The saved index can outlive a shorter list after the data changes, so any index outside
    // slices.indices counts as no selection.
    val selection = selectedIndex.takeIf { it in slices.indices }
        ?.let { slices[it] to it }
    val activeIndex = selection?.second
    var chartSize by remember { mutableStateOf(IntSize.Zero) }
    val labelColor = WBColors.OnSurface
    val labelMuted = WBColors.OnSurfaceVariant
    val labelStyle = MaterialTheme.typography.labelSmall
    // Angles are recomputed only when the slice list changes, not on every recomposition such as a
    // selection change.
    val drawLayouts = remember(slices) { buildDonutDrawLayouts(slices) }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(
            modifier = Modifier
                .size(size)
                .onSizeChanged { chartSize = it }
        ) {
            val center = Offset(this.size.width / 2f, this.size.height / 2f)
            val base = min(this.size.width, this.size.height) / 2f
            val inner = base * 0.50f
            val outer = base * 0.70f
            drawLayouts.forEachIndexed { index, item ->
                val active = activeIndex == index
                // The selected slice grows 8% outward while its inner edge stays put, so the ring
                // keeps its hole size.
                val drawOuter = if (active) outer * 1.08f else outer
                drawDonutSlice(
                    center = center,
                    innerRadius = inner,
                    outerRadius = drawOuter,
                    startAngle = item.startAngle,
                    sweepAngle = item.sweepDegrees,
                    color = item.slice.color
                )
            }
            if (showExternalLabels) {
                drawLayouts.forEach { item ->
                    val middle = item.startAngle + item.sweepDegrees / 2f
                    val middleRad = Math.toRadians(middle.toDouble())
                    val cos = cos(middleRad).toFloat()
                    val sin = sin(middleRad).toFloat()
                    val start = Offset(
                        center.x + cos * outer,
                        center.y + sin * outer
                    )
                    val end = Offset(
                        center.x + cos * (outer * 1.18f),
                        center.y + sin * (outer * 1.18f)
                    )
                    drawLine(
                        color = labelMuted,
                        start = start,
                        end = end,
                        strokeWidth = 1f
                    )
                }
            }
        }

        if (showExternalLabels) {
            val density = LocalDensity.current
            drawLayouts.forEach { item ->
                val middle = item.startAngle + item.sweepDegrees / 2f
                val middleRad = Math.toRadians(middle.toDouble())
                val cos = cos(middleRad).toFloat()
                val sin = sin(middleRad).toFloat()
                val center = Offset(
                    chartSize.width.toFloat() / 2f,
                    chartSize.height.toFloat() / 2f
                )
                // This uses the size parameter converted to pixels rather than the measured
                // canvas, so labels are placed before the first onSizeChanged. At 186dp, base is
                // 93dp and labels sit about 124.6dp from the centre, past the leader lines that
                // end at 0.70 × 1.18 = 0.826 of base.
                val base = min(size.value, size.value) * density.density / 2f
                val labelX = center.x + cos * (base * 1.34f)
                val labelY = center.y + sin * (base * 1.34f)
                val textAlign =
                    when {
                        // Slices narrower than 16° are never centred; they align toward their own
                        // side. Otherwise a cosine of ±0.32 (about 71° from horizontal) separates
                        // side-aligned from centred labels.
                        item.sweepDegrees < 16f -> if (cos >= 0f) TextAlign.Start else TextAlign.End
                        cos >= 0.32f -> TextAlign.Start
                        cos <= -0.32f -> TextAlign.End
                        else -> TextAlign.Center
                    }
                Text(
                    text = "${item.slice.label}\n${item.slice.valueLabel}",
                    style = labelStyle,
                    color = labelColor,
                    textAlign = textAlign,
                    maxLines = 2,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    modifier = Modifier
                        .width(106.dp)
                        .offset {
                            val xOffset = when (textAlign) {
                                // The label box is 106dp wide. End alignment shifts it 92dp left
                                // and centred alignment 46dp, so the text edge or middle lands
                                // near the anchor point.
                                TextAlign.End -> 92.dp.roundToPx()
                                TextAlign.Start -> 0
                                else -> 46.dp.roundToPx()
                            }
                            val yOffset = 16.dp.roundToPx()
                            IntOffset(
                                x = (labelX - xOffset).roundToInt(),
                                y = (labelY - yOffset).roundToInt()
                            )
                        }
                )
            }
        }

        Column(
            modifier = Modifier
                .size((size * 0.52f))
                .clip(CircleShape)
                .background(WBColors.Surface)
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = selection?.first?.label ?: "Allocation",
                color = WBColors.OnSurface,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2
            )
            Text(
                text = selection?.first?.valueLabel ?: "100%",
                color = selection?.first?.color ?: WBColors.PrimaryContainer,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                text = selection?.first?.supportingText ?: "Cement exposure",
                color = WBColors.OnSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2
            )
        }

        Row(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(slices, drawLayouts) {
                    detectTapGestures { tap ->
                        selectedIndex = donutSliceIndexFromTouch(
                            x = tap.x,
                            y = tap.y,
                            size = chartSize,
                            layouts = drawLayouts
                        ) ?: selectedIndex
                    }
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) { }

        if (showAnchorLegend) {
            slices.forEachIndexed { index, item ->
                val active = selectedIndex == index
                Text(
                    text = item.label.take(10),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (active) WBColors.OnSurface else WBColors.OnSurfaceVariant,
                    modifier = Modifier
                        .align(
                            when {
                                // Even slices anchor bottom-left and odd ones bottom-right, each
                                // shifted 10dp further down per index.
                                index % 2 == 0 -> Alignment.BottomStart
                                else -> Alignment.BottomEnd
                            }
                        )
                        .offset(y = (index * 10).dp)
                )
            }
        }
    }
}

private fun buildDonutDrawLayouts(slices: List<ChartSlice>): List<DonutSliceDraw> {
    val isFixed = slices.all { it.sweepDegrees != null }
    val total = if (isFixed) {
        // Fixed sweeps are used as given only when every slice has one. The 1.0 floor prevents
        // division by zero when all values are zero.
        slices.sumOf { it.sweepDegrees?.toDouble() ?: 0.0 }.coerceAtLeast(1.0)
    } else {
        slices.sumOf { it.value }.coerceAtLeast(1.0)
    }
    // Compose measures angles clockwise from 3 o'clock, so -90 starts the first slice at 12
    // o'clock.
    var start = -90f

    return slices.map { slice ->
        val sweep = slice.sweepDegrees ?: (slice.value / total * 360.0).toFloat()
        val current = start
        val item = DonutSliceDraw(
            slice = slice,
            sweepDegrees = sweep,
            startAngle = current
        )
        start += sweep
        item
    }
}

private fun DrawScope.drawDonutSlice(
    center: Offset,
    innerRadius: Float,
    outerRadius: Float,
    startAngle: Float,
    sweepAngle: Float,
    color: Color
) {
    // Zero or negative sweeps draw nothing, so zero-value slices leave no sliver.
    if (sweepAngle <= 0f) return

    val path = Path()
    val outerRect = androidx.compose.ui.geometry.Rect(
        left = center.x - outerRadius,
        top = center.y - outerRadius,
        right = center.x + outerRadius,
        bottom = center.y + outerRadius
    )
    val innerRect = androidx.compose.ui.geometry.Rect(
        left = center.x - innerRadius,
        top = center.y - innerRadius,
        right = center.x + innerRadius,
        bottom = center.y + innerRadius
    )

    path.arcTo(outerRect, startAngle, sweepAngle, false)
    // The inner arc runs backwards from the outer arc's end, so close() joins the two arcs into
    // one ring segment.
    path.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle, false)
    path.close()

    drawPath(path, color)
}

private fun donutSliceIndexFromTouch(
    x: Float,
    y: Float,
    size: IntSize,
    layouts: List<DonutSliceDraw>
): Int? {
    // Before the first layout, chartSize is zero and every tap is ignored.
    if (size.width <= 0 || size.height <= 0) return null
    val centerX = size.width / 2f
    val centerY = size.height / 2f
    val radius = min(size.width, size.height) / 2f
    val inner = radius * 0.50f
    // 0.756 equals 0.70 × 1.08, so the hit area reaches the outer edge of an enlarged selected
    // slice.
    val outer = radius * 0.75600004f

    val dx = x - centerX
    val dy = y - centerY
    if (sqrt(dx * dx + dy * dy) !in inner..outer) return null

    // Screen y grows downward, so atan2 runs clockwise from 3 o'clock. Adding 90 makes 12 o'clock
    // zero; a tap straight above the centre gives -90 + 90 = 0.
    val touchAngle = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat() + 90f
    val normalized = if (touchAngle < 0f) touchAngle + 360f else touchAngle

    return layouts.indexOfFirst { item ->
        // Slice angles start at -90° (top); shift them into the touch angle's 0..360 frame
        val start = item.startAngle + 90f
        val end = start + item.sweepDegrees
        normalized >= start && normalized < end
    }.takeIf { it >= 0 } ?: layouts.lastIndex.takeIf { layouts.isNotEmpty() }
}
