package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.util.NumberFormat
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

private data class DonutHandles(
    val arcSize: Size,
    val topLeft: Offset,
    val sliceGap: Float
)

private fun DrawScope.donutHandles(thickness: Float): DonutHandles {
    val radius = min(size.width, size.height) / 2f
    return DonutHandles(
        arcSize = Size(radius * 2f, radius * 2f),
        topLeft = Offset(
            (size.width - radius * 2f) / 2f,
            (size.height - radius * 2f) / 2f
        ),
        sliceGap = (thickness * 0.42f).coerceAtLeast(9f).coerceAtMost(28f)
    )
}

private fun allocationStrokeWidth(radius: Float): Float {
    // Scale is clamped to 0.82..1.12, so the stroke stays between 25.01 and 34.16. A radius of 124
    // gives exactly 30.5.
    val scale = (radius / 124f).coerceIn(0.82f, 1.12f)
    return 30.5f * scale
}

@Composable
fun AllocationPieChart(
    slices: List<ChartSlice>,
    modifier: Modifier = Modifier,
    touchEnabled: Boolean = true,
    showExternalLabels: Boolean = true,
    centerContent: (@Composable () -> Unit)? = null,
    onSliceClick: ((ChartSlice) -> Unit)? = null
) {
    // Zero or negative values are dropped unless the slice brings its own sweepDegrees.
    val drawable = slices.filter { it.value > 0.0 || it.sweepDegrees != null }
    // With nothing to draw, the chart emits no layout at all, not even an empty box.
    if (drawable.isEmpty()) return
    val drawnSlices = remember(drawable) { buildDonutDrawLayouts(drawable) }
    var selectedIndex by remember { mutableIntStateOf(-1) }
    var chartSize by remember { mutableStateOf(IntSize.Zero) }
    val activeIndex = if (selectedIndex >= 0) selectedIndex else null
    val density = LocalDensity.current
    val labelColor = Color(0xFF9098A0).copy(alpha = 0.5f)
    // Clear the highlighted slice five seconds after it was selected
    LaunchedEffect(activeIndex) {
        // A new selection changes the key and cancels the pending delay, so the five seconds
        // restart on every selection.
        if (activeIndex != null) {
            delay(5000)
            selectedIndex = -1
        }
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 132.dp)
            .onSizeChanged { chartSize = it },
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (touchEnabled && drawnSlices.isNotEmpty()) {
                        Modifier
                            .pointerInput(drawnSlices, chartSize) {
                                detectTapGestures { pos ->
                                    val hit = donutSliceIndexFromTouch(
                                        pos.x, pos.y, chartSize, drawnSlices
                                    )
                                    // A tap that hits no slice clears the selection.
                                    selectedIndex = hit ?: -1
                                    // onSliceClick fires only for a hit, never when the selection
                                    // is cleared.
                                    hit?.let { onSliceClick?.invoke(drawnSlices[it].slice) }
                                }
                            }
                            .pointerInput(drawnSlices, chartSize) {
                                detectDragGestures { change, _ ->
                                    change.consume()
                                    val hit = donutSliceIndexFromTouch(
                                        change.position.x, change.position.y, chartSize, drawnSlices
                                    )
                                    selectedIndex = hit ?: -1
                                }
                            }
                    } else {
                        Modifier
                    }
                )
        ) {
            drawAllocationSlices(drawnSlices, showExternalLabels, activeIndex, labelColor)
        }
        // Before the first measurement the size is zero. The canvas is still emitted, but the
        // overlays wait.
        if (chartSize.width <= 0 || chartSize.height <= 0) return@Box
        val radius = min(chartSize.width, chartSize.height) / 2f
        // This reduces to radius × 0.88. A radius of 150 px gives a 132 px square.
        val centerSize = with(density) { (radius * 0.5f * 2f * 0.88f).toDp() }
        if (centerContent != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(centerSize),
                contentAlignment = Alignment.Center
            ) {
                centerContent()
            }
        }
        if (showExternalLabels) {
            val centerX = chartSize.width / 2f
            val centerY = chartSize.height / 2f
            val labelRadius = radius * 0.70f
            drawnSlices.forEach { layout ->
                val midAngle = layout.startAngle + layout.sweepDegrees / 2f
                val midRad = Math.toRadians(midAngle.toDouble())
                // Labels sit at 0.70 × 1.32 = 0.924 × radius from the centre, 138.6 px for a
                // radius of 150. The offset places the column's top-left corner there.
                val x = centerX + cos(midRad).toFloat() * (labelRadius * 1.32f)
                val y = centerY + sin(midRad).toFloat() * (labelRadius * 1.32f)
                val align = when {
                    // A cosine beyond ±0.25 means within about 75.5° of horizontal. Labels on the
                    // right grow rightward, labels on the left grow leftward, and labels near the
                    // top and bottom are centred.
                    cos(midRad) > 0.25 -> TextAlign.Start
                    cos(midRad) < -0.25 -> TextAlign.End
                    else -> TextAlign.Center
                }
                // Falls back to value when no display amount is given, and does the same for the
                // percentage below.
                val displayValue = layout.slice.displayValue ?: layout.slice.value
                val pct = layout.slice.actualPercentage ?: layout.slice.value
                Column(
                    modifier = Modifier.offset {
                        IntOffset(x.roundToInt(), y.roundToInt())
                    },
                    horizontalAlignment = when (align) {
                        TextAlign.End -> Alignment.End
                        TextAlign.Start -> Alignment.Start
                        else -> Alignment.CenterHorizontally
                    }
                ) {
                    Text(
                        text = "${layout.slice.label} $${NumberFormat.separator(displayValue)}",
                        color = layout.slice.color,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = align,
                        maxLines = 1
                    )
                    Text(
                        text = "(${"%.1f".format(pct)}%)",
                        color = layout.slice.color,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = align
                    )
                }
            }
        }
        if (activeIndex != null) {
            // A stale selectedIndex can outlive a shorter slice list, and getOrNull then shows no
            // tooltip.
            drawnSlices.getOrNull(activeIndex)?.let { layout ->
                val pSlice = layout.slice
                val pctVal = pSlice.displayValue ?: pSlice.value
                val pctOfPortfolio = pSlice.actualPercentage ?: pSlice.value
                val midAngle = layout.startAngle + layout.sweepDegrees / 2f
                val midRad = Math.toRadians(midAngle.toDouble())
                val radius = min(chartSize.width, chartSize.height) / 2f
                val labelRadius = radius * 0.70f
                // The tooltip anchor is at 0.70 × 1.05 = 0.735 × radius, inside the label ring.
                val x = chartSize.width / 2f + cos(midRad).toFloat() * (labelRadius * 1.05f)
                val y = chartSize.height / 2f + sin(midRad).toFloat() * (labelRadius * 1.05f)
                Box(
                    modifier = Modifier
                        .offset {
                            // 54 dp is half the 108 dp maximum width, so the tooltip is roughly
                            // centred over the anchor.
                            IntOffset(
                                (x - 54.dp.roundToPx()).roundToInt(),
                                (y - 28.dp.roundToPx()).roundToInt()
                            )
                        }
                ) {
                    Text(
                        text = "${pSlice.label}: $${NumberFormat.separator(pctVal)} (${"%.1f".format(pctOfPortfolio)}%)",
                        modifier = Modifier
                            .widthIn(min = 96.dp, max = 108.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.Black.copy(alpha = 0.88f))
                            .border(1.dp, Color(0xFFAF9CFD), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 4.dp),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}

private fun DrawScope.drawAllocationSlices(
    slices: List<DonutSliceDraw>,
    showLabels: Boolean,
    activeIndex: Int?,
    labelsColor: Color
) {
    // Uses the same half-of-shorter-side radius as the composable, so the arcs and the overlays
    // line up.
    val thickness = allocationStrokeWidth(min(size.width, size.height) / 2f)
    val handles = donutHandles(thickness)
    slices.forEachIndexed { index, slice ->
        drawArc(
            color = slice.slice.color,
            startAngle = slice.startAngle + handles.sliceGap / 2f,
            sweepAngle = (slice.sweepDegrees - handles.sliceGap).coerceAtLeast(1f),
            useCenter = false,
            style = Stroke(width = thickness, cap = StrokeCap.Round),
            topLeft = handles.topLeft,
            size = handles.arcSize
        )
        // Drawn after the slice with identical geometry, so the 30% black darkens only the
        // selected arc.
        if (index == activeIndex) {
            drawArc(
                color = Color.Black.copy(alpha = 0.3f),
                startAngle = slice.startAngle + handles.sliceGap / 2f,
                sweepAngle = (slice.sweepDegrees - handles.sliceGap).coerceAtLeast(1f),
                useCenter = false,
                style = Stroke(width = thickness, cap = StrokeCap.Round),
                topLeft = handles.topLeft,
                size = handles.arcSize
            )
        }
    }
}
