/*
 * Renders dashboard charts in Jetpack Compose: profit and earnings line charts, score and price
 * trends, stacked or smoothed two-series profit charts, a staking trend and two donut allocation
 * charts, plus helpers for axis ranges and label formatting. Most charts work out a value range,
 * map each value to a pixel inside left, right and bottom gutters, draw on a Canvas, and lay Text
 * labels over those same gutters so labels and grid lines line up. Selection lives in a remembered
 * Int where -1 means nothing is picked. The line and bar charts pass that index to
 * TouchableChartContainer along with the point count and a tooltip composable, and get the picked
 * index back through a callback. The donut charts share buildDonutDrawLayouts, which turns slices
 * into start and sweep angles beginning at the top, and donutSliceIndexFromTouch, which maps a
 * touch back to a slice using the ring ratios below.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.Dp
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.ranges.coerceAtLeast
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeJoin
import kotlin.math.max
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.text.style.TextOverflow
import kotlin.math.round
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import java.util.Locale
import kotlin.math.ceil

/**
 * Inner ring radius as a fraction of half the smaller canvas side. The hit test and the filled
 * donut paths use it as the inner edge of the ring.
 */
private const val DONUT_INNER_RATIO = 0.5f
/**
 * Outer ring radius as a fraction of half the smaller side. The round-capped donut centres its
 * stroke halfway between this ratio and the inner one.
 */
private const val DONUT_OUTER_RATIO = 0.7f
/**
 * The selected slice's outer radius grows by 8%. The hit test multiplies the outer ratio by this
 * scale so that a touch on the enlarged edge still counts as inside the ring.
 */
private const val DONUT_SELECTED_SCALE = 1.08f

/**
 * Single-series profit chart with a fixed 148dp height, shown either as a line or as bars. The
 * 34dp y-label column and the 34dp start padding of the date row keep labels over the plot. A
 * tooltip appears only when the line is shown and touch is enabled.
 */
@Composable
fun ProfitLineChart(dates: List<String>, values: List<Double>, yMax: Double, showLine: Boolean, modifier: Modifier = Modifier, touchEnabled: Boolean = true, showDateRangeFooter: Boolean = false, yInterval: Double? = null, valueFormatter: (Double) -> String = { NumberFormat.separator(it) }) {
    val lineColor = Color(0xFF14CA74)
    val gridColor = Color.White.copy(alpha = 0.20f)
    val axisLabel = Color.White.copy(alpha = 0.6f)
    val bottomGutter = 18f
    // Step between y ticks when none is given. Bar mode with yMax up to 60 uses 10. Otherwise yMax
    // is split into sixths, with a floor of 1. Examples: yMax 50 in bar mode gives 10, so 5
    // intervals and 6 ticks; yMax 300 gives 50; yMax 3 with the line shown gives 0.5, raised to
    // 1.0.
    val effectiveInterval = yInterval ?: if (yMax <= 60.0 && !showLine) 10.0 else (yMax / 6).coerceAtLeast(1.0)
    // Truncates, so a yMax that is not a multiple of the step is split into fewer, wider intervals.
    // At least one interval always gives two ticks, even when yMax is 0.
    val intervals = (yMax / effectiveInterval).toInt().coerceAtLeast(1)
    // Tick values from the top (yMax) down to the bottom grid line.
    val yTickValues = (0..intervals).map { i -> yMax * (intervals - i) / intervals }
    // Covers the plot, the label column and the date row together. The caller's modifier cannot
    // change this height.
    val chartAreaDp = 148.dp
    // -1 means no point is selected. Converting it to null on the next line matches the nullable
    // index that TouchableChartContainer takes.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    val activeIndex = selectedIndex.takeIf { it >= 0 }
    Column(modifier = modifier.fillMaxWidth().height(chartAreaDp)) {
        Row(modifier = Modifier.weight(1f)) {
            // The bottom padding matches the plot Box below, so both have the same height.
            // SpaceBetween then puts the first label at the top grid line and the last at the
            // bottom one.
            Column(
                modifier = Modifier.width(34.dp).fillMaxHeight().padding(bottom = bottomGutter.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.End,
            ) {
                yTickValues.forEach { value ->
                    Text(text = formatProfitAxisLabel(value), color = axisLabel, fontSize = 9.sp, maxLines = 1)
                }
            }
            // The same bottom padding as the label column, so the canvas height and the label
            // spread cover the same vertical span.
            Box(modifier = Modifier.weight(1f).fillMaxHeight().padding(bottom = bottomGutter.dp), contentAlignment = Alignment.TopStart) {
                // Wrapped in a lambda so the same drawing is used whether or not the touch
                // container surrounds it.
                val plot: @Composable () -> Unit = {
                    Canvas(Modifier.fillMaxSize()) {
                        drawProfitGrid(bottomGutter, intervals, gridColor, showLine, values, lineColor, yMax, this)
                    }
                }
                // Bar mode never gets touch handling, so bars show no tooltip.
                if (touchEnabled && showLine) {
                    // The unnamed 0f and the right gutter are zero because this Box already
                    // excludes the label column. The tooltip reads through getOrNull, so an index
                    // past the end of dates or values shows an empty date or 0.0.
                    TouchableChartContainer(
                        Modifier.fillMaxSize(),
                        activeIndex,
                        { selectedIndex = it ?: -1 },
                        0f,
                        rightGutterPx = 0f,
                        pointCount = values.size,
                        tooltip = { index ->
                            ProfitLineTooltip(
                                date = dates.getOrNull(index).orEmpty(),
                                value = values.getOrNull(index) ?: 0.0,
                                color = lineColor,
                                valueFormatter = valueFormatter,
                            )
                        },
                        chart = plot,
                    )
                } else {
                    plot()
                }
            }
        }
        // Each date gets an equal weight(1f) cell across the width left after the 34dp label
        // column.
        Row(modifier = Modifier.fillMaxWidth().padding(start = 34.dp)) {
            dates.forEachIndexed { index, date ->
                val cellModifier = Modifier.weight(1f)
                // Hidden or blank dates still get a Spacer with the same weight, so the visible
                // labels keep their slot positions.
                if (shouldShowChartDateLabel(index, dates.size) && date.isNotBlank()) {
                    Text(
                        text = date,
                        modifier = cellModifier,
                        color = axisLabel,
                        fontSize = 9.sp,
                        textAlign = when (index) {
                            // The first label is start-aligned and the last end-aligned so they do
                            // not spill past the row edges. A single date matches index 0 first
                            // and is start-aligned.
                            0 -> TextAlign.Start
                            // This is a when branch on a runtime value: the middle labels are
                            // centred, and the last index falls here unless it is also 0.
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
    // Emitted after the Column, so the footer is placed by the caller's parent layout as a sibling
    // of the chart, not inside the 148dp block.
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

/**
 * Geometry shared by the arcs of one round-capped donut: the square that bounds the arc, its
 * top-left corner, and the angle trimmed between neighbouring slices.
 */
private data class DonutHandles(
    val arcSize: Size,
    val topLeft: Offset,
    val sliceGap: Float
)

/**
 * The radius is the midpoint of the inner and outer ring ratios. On a 300x200 canvas: half the
 * smaller side is 100, times (0.5+0.7)/2 gives 60, so the arc box is 120x120 with its top-left at
 * (90, 40). The gap is 0.42 of the stroke thickness, held to 9..28. For a 30.5 px stroke that is
 * 12.81, which drawAllocationSlices applies as degrees.
 */
private fun DrawScope.donutHandles(thickness: Float): DonutHandles {
    // The stroke is centred between the inner and outer ring ratios used for hit testing.
    val radius = min(size.width, size.height) / 2f * (DONUT_INNER_RATIO + DONUT_OUTER_RATIO) / 2f
    return DonutHandles(
        arcSize = Size(radius * 2f, radius * 2f),
        topLeft = Offset(
            (size.width - radius * 2f) / 2f,
            (size.height - radius * 2f) / 2f
        ),
        sliceGap = (thickness * 0.42f).coerceAtLeast(9f).coerceAtMost(28f)
    )
}

/**
 * Scales the ring stroke with the chart radius, using 124 as the reference, and clamps the scale
 * to 0.82..1.12. A radius of 124 gives 30.5; a radius of 80 gives a scale of 0.645, raised to
 * 0.82, for 25.01; a radius of 200 gives 1.61, capped at 1.12, for 34.16.
 */
private fun allocationStrokeWidth(radius: Float): Float {
    val scale = (radius / 124f).coerceIn(0.82f, 1.12f)
    return 30.5f * scale
}

/**
 * Round-capped donut that fills the width. Slices can be picked by tap or drag, a picked slice is
 * darkened and gets a floating label that clears itself, and optional outside labels show each
 * slice's amount and percentage.
 */
@Composable
fun AllocationPieChart(
    slices: List<ChartSlice>,
    modifier: Modifier = Modifier,
    touchEnabled: Boolean = true,
    showExternalLabels: Boolean = true,
    centerContent: (@Composable () -> Unit)? = null,
    onSliceClick: ((ChartSlice) -> Unit)? = null
) {
    // Drops slices with no positive value unless they carry a fixed sweep, so zero or negative
    // entries never take up angle. If nothing is left, nothing is drawn.
    val drawable = slices.filter { it.value > 0.0 || it.sweepDegrees != null }
    if (drawable.isEmpty()) return
    // Angles are rebuilt only when the filtered list changes by equality, not on every
    // recomposition.
    val drawnSlices = remember(drawable) { buildDonutDrawLayouts(drawable) }
    var selectedIndex by remember { mutableIntStateOf(-1) }
    // Starts at zero. Hit testing and the overlays below need the measured size, so they do
    // nothing until the first onSizeChanged.
    var chartSize by remember { mutableStateOf(IntSize.Zero) }
    val activeIndex = if (selectedIndex >= 0) selectedIndex else null
    val density = LocalDensity.current
    val labelColor = Color(0xFF9098A0).copy(alpha = 0.5f)
    // Clear the highlighted slice five seconds after it was selected
    LaunchedEffect(activeIndex) {
        if (activeIndex != null) {
            // The effect is keyed on activeIndex. Picking a different slice cancels the pending
            // timer and starts a new five-second one. Picking the same slice again does not
            // restart the timer.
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
                                    // A tap outside the ring clears the selection. onSliceClick
                                    // fires only on a real hit and receives the original slice.
                                    selectedIndex = hit ?: -1
                                    hit?.let { onSliceClick?.invoke(drawnSlices[it].slice) }
                                }
                            }
                            .pointerInput(drawnSlices, chartSize) {
                                // The change is consumed so a parent scroll does not take the
                                // drag. Selection follows the finger and clears when the finger
                                // leaves the ring.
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
            // activeIndex is passed so the selected slice gets its darkening overlay in the same
            // pass.
            drawAllocationSlices(drawnSlices, showExternalLabels, activeIndex, labelColor)
        }
        // Before the first measurement there is no radius to position labels or centre content.
        if (chartSize.width <= 0 || chartSize.height <= 0) return@Box
        // Radius in pixels from the measured Box, not from the Canvas draw scope. The two match
        // because the Canvas fills the Box.
        val radius = min(chartSize.width, chartSize.height) / 2f
        // Inner-ring diameter (radius x 0.5 x 2) shrunk to 88%. A 150 px radius gives a 132 px
        // box, converted to dp, so centre content fits inside the hole.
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
            // Outside labels sit at 0.70 x 1.32 = 0.924 of the radius from the centre. At a radius
            // of 150 that is about 138.6 px.
            val labelRadius = radius * 0.70f
            drawnSlices.forEach { layout ->
                val midAngle = layout.startAngle + layout.sweepDegrees / 2f
                val midRad = Math.toRadians(midAngle.toDouble())
                val x = centerX + cos(midRad).toFloat() * (labelRadius * 1.32f)
                val y = centerY + sin(midRad).toFloat() * (labelRadius * 1.32f)
                // Labels on the right side, where cos is above 0.25 (within about 75.5 degrees of
                // three o'clock), are start-aligned. Those on the left are end-aligned, and those
                // near the top or bottom are centred.
                val align = when {
                    cos(midRad) > 0.25 -> TextAlign.Start
                    cos(midRad) < -0.25 -> TextAlign.End
                    else -> TextAlign.Center
                }
                // The amount falls back to the raw value when no display value is set. The
                // percentage falls back the same way, so it shows the raw value when
                // actualPercentage is null.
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
        // Floating label for the picked slice, drawn last so it sits above the outside labels.
        if (activeIndex != null) {
            drawnSlices.getOrNull(activeIndex)?.let { layout ->
                val pSlice = layout.slice
                val pctVal = pSlice.displayValue ?: pSlice.value
                val pctOfPortfolio = pSlice.actualPercentage ?: pSlice.value
                val midAngle = layout.startAngle + layout.sweepDegrees / 2f
                val midRad = Math.toRadians(midAngle.toDouble())
                val radius = min(chartSize.width, chartSize.height) / 2f
                val labelRadius = radius * 0.70f
                // The label anchor lies closer in than the outside labels, at 0.70 x 1.05 = 0.735
                // of the radius, near the middle of the slice's arc.
                val x = chartSize.width / 2f + cos(midRad).toFloat() * (labelRadius * 1.05f)
                val y = chartSize.height / 2f + sin(midRad).toFloat() * (labelRadius * 1.05f)
                Box(
                    modifier = Modifier
                        .offset {
                            // Shifting by 54dp left and 28dp up centres a bubble of up to 108dp
                            // width horizontally on the anchor and lifts it above the slice.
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

/**
 * Draws each slice as a round-capped arc stroke around the middle ring radius. The picked slice
 * gets a translucent black arc over it.
 */
private fun DrawScope.drawAllocationSlices(
    slices: List<DonutSliceDraw>,
    showLabels: Boolean,
    activeIndex: Int?,
    labelsColor: Color
) {
    // The stroke width comes from half the smaller canvas side, so it scales with the chart.
    val thickness = allocationStrokeWidth(min(size.width, size.height) / 2f)
    val handles = donutHandles(thickness)
    // Each arc is trimmed by half the gap at each end. The round caps reach past the arc ends, and
    // the gap keeps neighbouring caps from touching. Slices narrower than the gap are held at 1
    // degree: a 10 degree sweep with a 12.8 degree gap would be -2.8, so it becomes 1 and the
    // slice shows as a dot.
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
        // The same arc geometry drawn again in 30% black darkens the selected slice without
        // changing its size.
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

/**
 * Fixed-size donut built from filled sector paths. The picked slice is drawn with a larger outer
 * radius, a centre disc describes the selection, leader lines and labels surround the ring, and an
 * optional legend sits along the bottom.
 */
@Composable
fun AllocationPieChart(
    slices: List<ChartSlice>,
    modifier: Modifier = Modifier,
    size: Dp = 186.dp,
    showExternalLabels: Boolean = true,
    showAnchorLegend: Boolean = true
) {
    if (slices.isEmpty()) return
    // Saved across configuration changes. The index is checked against slices.indices on the next
    // line, so a saved index past the end of a shorter list means no selection.
    var selectedIndex by rememberSaveable { mutableIntStateOf(-1) }
    val selection = selectedIndex.takeIf { it in slices.indices }
        ?.let { slices[it] to it }
    val activeIndex = selection?.second
    var chartSize by remember { mutableStateOf(IntSize.Zero) }
    val labelColor = WBColors.OnSurface
    val labelMuted = WBColors.OnSurfaceVariant
    val labelStyle = MaterialTheme.typography.labelSmall
    // No filtering here. Slices keep their places in order, and a negative value gives a negative
    // sweep, which drawDonutSlice skips.
    val drawLayouts = remember(slices) { buildDonutDrawLayouts(slices) }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(
            modifier = Modifier
                .size(size)
                .onSizeChanged { chartSize = it }
        ) {
            val center = Offset(this.size.width / 2f, this.size.height / 2f)
            // With a 186dp canvas at density 2 (372 px), base is 186, the inner radius 93 and the
            // outer 130.2. A selected slice reaches 140.6.
            val base = min(this.size.width, this.size.height) / 2f
            val inner = base * DONUT_INNER_RATIO
            val outer = base * DONUT_OUTER_RATIO
            drawLayouts.forEachIndexed { index, item ->
                val active = activeIndex == index
                // Only the outer edge grows, so the picked slice sticks out while the hole stays
                // the same size.
                val drawOuter = if (active) outer * DONUT_SELECTED_SCALE else outer
                drawDonutSlice(
                    center = center,
                    innerRadius = inner,
                    outerRadius = drawOuter,
                    startAngle = item.startAngle,
                    sweepAngle = item.sweepDegrees,
                    color = item.slice.color
                )
            }
            // Leader lines run from the unscaled outer edge out to 1.18 times it, along each
            // slice's middle angle.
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
                // The Box already centres each label on the chart, so positions are taken from
                // the centre.
                val center = Offset.Zero
                // Half the chart size in pixels. At 186dp and density 2 this is 186 px, so the
                // labels are centred 249.2 px from the middle.
                val base = min(size.value, size.value) * density.density / 2f
                val labelX = center.x + cos * (base * 1.34f)
                val labelY = center.y + sin * (base * 1.34f)
                // Slices under 16 degrees are always side-aligned by which half they sit in, so
                // narrow slices keep their labels out of the centre band. Wider slices are centred
                // only when |cos| is below 0.32, near the top or bottom.
                val textAlign =
                    when {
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
                            // For a 106dp label box. Start leaves the left edge at labelX. End
                            // shifts the box 92dp left, so its right edge ends 14dp past labelX.
                            // Centre shifts it 46dp, so the box middle is 7dp right of labelX.
                            val xOffset = when (textAlign) {
                                TextAlign.End -> 92.dp.roundToPx()
                                TextAlign.Start -> 0
                                else -> 46.dp.roundToPx()
                            }
                            val yOffset = 16.dp.roundToPx()
                            // Half the label width and about half its two-line height are added
                            // back, since the Box centres the label before this offset applies.
                            IntOffset(
                                x = (labelX - xOffset + 53.dp.roundToPx()).roundToInt(),
                                y = (labelY - yOffset + 16.dp.roundToPx()).roundToInt()
                            )
                        }
                )
            }
        }

        // The disc is 52% of the chart size. The hole is 50% across (twice the 0.5 inner ratio
        // over half the size), so the disc covers the hole and overlaps the inner ring edge
        // slightly.
        Column(
            modifier = Modifier
                .size((size * 0.52f))
                .clip(CircleShape)
                .background(WBColors.Surface)
                .padding(horizontal = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // With no selection the disc shows fixed default texts. A selection shows that slice's
            // label, value label in its own colour, and supporting text.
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

        // An empty Row that fills the Box and acts as a transparent tap layer over the canvas and
        // labels. Tap positions are measured from the Box while the hit test uses the canvas size.
        Row(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(slices, drawLayouts) {
                    // A tap outside the ring returns null and keeps the current selection, so only
                    // another slice changes it. This overload has no drag handling and no
                    // auto-clear timer.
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

        // Legend labels are cut to 10 characters. Even indices sit at bottom start and odd ones at
        // bottom end, each moved down by 10dp per index. The raw selectedIndex, not the checked
        // one, picks the highlighted entry.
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

/**
 * Turns slices into start and sweep angles laid clockwise. A slice with a fixed sweep keeps it.
 * The others get value / total x 360, where total is the sum of all values, held to at least 1.
 * Values 30 and 70 give 108 and 252 degrees starting at -90 and 18. Values summing to 0.5 are
 * divided by 1, so they fill only half the circle.
 */
private fun buildDonutDrawLayouts(slices: List<ChartSlice>): List<DonutSliceDraw> {
    val isFixed = slices.all { it.sweepDegrees != null }
    val total = if (isFixed) {
        slices.sumOf { it.sweepDegrees?.toDouble() ?: 0.0 }.coerceAtLeast(1.0)
    } else {
        slices.sumOf { it.value }.coerceAtLeast(1.0)
    }
    // In Compose angles 0 is three o'clock and positive is clockwise, so -90 starts the first
    // slice at twelve o'clock.
    var start = -90f

    return slices.map { slice ->
        val sweep = slice.sweepDegrees ?: (slice.value / total * 360.0).toFloat()
        val item = DonutSliceDraw(
            slice = slice,
            sweepDegrees = sweep,
            startAngle = start
        )
        // A running total, so each slice starts where the previous one ended.
        start += sweep
        item
    }
}

/**
 * Fills a ring sector between two radii: an annular wedge with straight radial sides.
 */
private fun DrawScope.drawDonutSlice(
    center: Offset,
    innerRadius: Float,
    outerRadius: Float,
    startAngle: Float,
    sweepAngle: Float,
    color: Color
) {
    // Zero or negative sweeps, for example from negative slice values, draw nothing.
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

    // The first arcTo on an empty path starts at the outer arc. The second has forceMoveTo false,
    // so a straight edge joins the outer arc's end to the inner arc, which runs backwards. close()
    // adds the other radial edge.
    path.arcTo(outerRect, startAngle, sweepAngle, false)
    path.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle, false)
    path.close()

    drawPath(path, color)
}

/**
 * Maps a touch to a slice index, or null when the size is unknown or the touch is off the ring.
 * The ring runs from the inner ratio to the enlarged selected outer edge.
 */
private fun donutSliceIndexFromTouch(
    x: Float,
    y: Float,
    size: IntSize,
    layouts: List<DonutSliceDraw>
): Int? {
    if (size.width <= 0 || size.height <= 0) return null
    val centerX = size.width / 2f
    val centerY = size.height / 2f
    val radius = min(size.width, size.height) / 2f
    val inner = radius * DONUT_INNER_RATIO
    // On a 400x300 area: radius 150, inner 75, outer 150 x 0.7 x 1.08 = 113.4. Touches between 75
    // and 113.4 px from the centre count.
    val outer = radius * (DONUT_OUTER_RATIO * DONUT_SELECTED_SCALE)

    val dx = x - centerX
    val dy = y - centerY
    if (sqrt(dx * dx + dy * dy) !in inner..outer) return null

    // With y pointing down, atan2 gives a clockwise angle from three o'clock, the same frame as
    // drawArc. Adding 90 makes twelve o'clock 0. Straight up: -90+90 = 0. Straight left: 180+90 =
    // 270. Upper-left: -135+90 = -45.
    val touchAngle = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat() + 90f
    // Moves negative results into 0..360: the upper-left -45 becomes 315.
    val normalized = if (touchAngle < 0f) touchAngle + 360f else touchAngle

    // Each slice covers [start, end), so a shared boundary belongs to the later slice. When no
    // slice contains the angle, for example when the sweeps total less than 360, the last slice is
    // returned. An empty list gives null.
    return layouts.indexOfFirst { item ->
        // Slice angles start at -90° (top); shift them into the touch angle's 0..360 frame
        val start = item.startAngle + 90f
        val end = start + item.sweepDegrees
        normalized >= start && normalized < end
    }.takeIf { it >= 0 } ?: layouts.lastIndex.takeIf { layouts.isNotEmpty() }
}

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
    // Values are read on a 0..100 scale. The axis labels are fixed, and drawing clamps each value
    // into that range.
    if (values.isEmpty()) return
    // These numbers are pixels inside the canvas and dp for the label row padding below.
    val leftPadding = 28f
    val bottomPadding = 22f
    val axisMuted = Color(0xFF9098A0)
    // -1 means no selection. It is read as a nullable index on the next line.
    val selectedIndex = remember { mutableIntStateOf(-1) }
    val activeIndex = selectedIndex.intValue.takeIf { it >= 0 }
    val axisLabels = if (percentFormat) listOf("100%", "75%", "50%", "25%", "0%") else listOf("100", "75", "50", "25", "0")
    // Remembered per format. Percent mode truncates, so 72.9 shows as "72%". Otherwise one decimal
    // place is requested from NumberFormat.
    val formatValue: (Double) -> String = remember(percentFormat) {
        { value ->
            if (percentFormat) "${value.toInt()}%" else NumberFormat.separator(value, 1)
        }
    }

    Column(modifier = modifier) {
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            TouchableChartContainer(
                modifier = Modifier.fillMaxSize(),
                selectedIndex = activeIndex,
                onSelectIndex = { index -> selectedIndex.intValue = index ?: -1 },
                leftGutterPx = leftPadding,
                bottomGutterPx = bottomPadding,
                pointCount = values.size,
                tooltip = {
                    whaleScoreTooltip(
                        labels = labels,
                        seriesName = seriesName,
                        formatValue = formatValue,
                        values = values,
                        color = color,
                        index = it,
                    )
                }
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    val padTop = 0f
                    val padRight = 8f
                    val padBottom = bottomPadding
                    val chartW = size.width - leftPadding - padRight
                    val chartH = size.height - padTop - padBottom
                    // One dashed line per axis label at 0, 25, 50, 75 and 100 percent of the plot
                    // height.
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
                    // A single value has no spacing and is placed at the horizontal centre instead
                    // (see the x below).
                    val stepX = if (values.size <= 1) 0f else chartW / (values.size - 1).toFloat()
                    val fillPath = Path()
                    val linePath = Path()
                    values.forEachIndexed { i, v ->
                        val x = leftPadding + if (values.size == 1) chartW / 2f else i * stepX
                        // The clamp keeps values outside 0..100 on the plot edges. With chartH
                        // 200, v = 60 gives frac 0.6 and y = 80.
                        val frac = (v / 100.0).toFloat().coerceIn(0f, 1f)
                        val y = padTop + chartH - frac * chartH
                        // The fill starts on the baseline under the first point and then rises to
                        // it. That way the closed shape later encloses the area under the line.
                        if (i == 0) {
                            fillPath.moveTo(x, padTop + chartH)
                            fillPath.lineTo(x, y)
                            linePath.moveTo(x, y)
                        } else {
                            fillPath.lineTo(x, y)
                            linePath.lineTo(x, y)
                        }
                        // Every point gets a dot, so a single value still shows one.
                        drawCircle(color = color, radius = 4f, center = Offset(x, y))
                    }
                    // The fill and line need at least two points. A single value shows only its
                    // dot.
                    if (values.size >= 2) {
                        // Drops from the last point to the baseline under it. close() then returns
                        // to the starting baseline point under the first value.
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
                axisLabels.forEach { Text(it, color = axisMuted.copy(alpha = 0.8f), fontSize = 8.sp) }
            }
        }
        // Labels are spread edge to edge with SpaceBetween, one per entry, independent of where
        // the points fall.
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
    // The title is null when there is no label at the index. The single row shows the series name
    // and the formatted value.
    ChartTooltipBubble(
        title = labels.getOrNull(index),
        rows = listOf(ChartTooltipRow(seriesName, formatValue(values[index]), color)),
        modifier = Modifier.border(1.dp, Color(0xFF6235D0), RoundedCornerShape(8.dp)),
    )
}

/**
 * Bare line that stretches the series from its minimum to its maximum across the whole area, with
 * no axes. It needs at least two values. The colour follows positive unless lineColor is given.
 */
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
    if (values.size < 2) return
    val color = lineColor ?: if (positive) DashboardTheme.moneyGreen else DashboardTheme.moneyRed
    val min = values.minOrNull() ?: 0.0
    val max = values.maxOrNull() ?: 1.0
    // Held to at least 0.1% of the maximum so a flat series does not divide by zero. For a flat
    // series at 50 the range is 0.05, and every point sits on the bottom edge.
    val range = (max - min).coerceAtLeast(max * 0.001)
    val selectedIndex = remember { mutableIntStateOf(-1) }
    val selected = selectedIndex.intValue.takeIf { it >= 0 }
    // Remembered so the container gets the same callback instance on every recomposition.
    val onSelect = remember { { idx: Int? -> selectedIndex.intValue = idx ?: -1 } }
    val size = values.size
    TouchableChartContainer(
        modifier = modifier,
        selectedIndex = selected,
        onSelectIndex = onSelect,
        pointCount = size,
        tooltip = { idx ->
            ChartTooltipBubble(
                title = labels.getOrNull(idx),
                rows = listOf(ChartTooltipRow(tooltipLabel, valueFormatter(values[idx]), color)),
            )
        },
    ) {
        // The draw lambda is rebuilt only when the values, colour or scaling change.
        val drawLine = remember<DrawScope.() -> Unit>(values, color, min, range) {
            {
                val stepX = this.size.width / (values.size - 1).toFloat()
                val path = Path()
                values.forEachIndexed { i, v ->
                    val x = i * stepX
                    // Minimum to the bottom, maximum to the top. With values from 10 to 20 and a
                    // height of 100, v = 15 maps to y = 50.
                    val y = this.size.height - ((v - min) / range).toFloat() * this.size.height
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                drawPath(path, color, style = Stroke(width = 2f))
            }
        }
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = drawLine)
    }
}

/**
 * Earnings line with a gradient fill, three y labels, edge-to-edge date labels and an optional
 * marker on the last point. The caller drives the marker's blink by toggling blinkVisible.
 */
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
    if (values.size < 2) return

    val yLabelGutter = 42f
    val xAxisBottomGutter = 24f
    val minVal = values.minOrNull() ?: 0.0
    val maxVal = values.maxOrNull() ?: 0.0

    // The range is held to at least 0.1% of the maximum and at least 1, so a flat series at 100
    // gets a range of 1.
    val valueRange = (maxVal - minVal).coerceAtLeast(maxVal * 0.001).coerceAtLeast(1.0)

    // Pads the axis 3% of the range below the minimum and above the maximum. When the minimum is
    // zero or less, the bottom is clamped at 0. Example: values 200 to 1200 give a range of 1000,
    // an axis from 170 to 1230, and currentRange 1060.
    val yAxisMin = if (minVal > 0.0) {
        minVal - valueRange * 0.03
    } else {
        max(0.0, minVal - valueRange * 0.03)
    }
    val yAxisMax = maxVal + valueRange * 0.03
    val currentRange = (yAxisMax - yAxisMin).coerceAtLeast(1.0)

    var selectedIndex by remember { mutableIntStateOf(-1) }
    val selectedIndexValue = if (selectedIndex >= 0) selectedIndex else null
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
                leftGutterPx = with(LocalDensity.current) { yLabelGutter.dp.toPx() },
                bottomGutterPx = with(LocalDensity.current) { xAxisBottomGutter.dp.toPx() },
                pointCount = values.size,
                tooltip = { idx ->
                    Column(
                        modifier = Modifier
                            .background(FitWhaleColors.CardSurface, RoundedCornerShape(6.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // Fallbacks keep an index past either list from failing: an empty date or
                        // 0.0.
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
                chart = {
                    Canvas(
                        modifier = Modifier.fillMaxSize(),
                        onDraw = remember(values, yAxisMin, currentRange, lineColor, hasTodayPoint, blinkVisible) {
                            {
                                val width = size.width
                                val height = size.height
                                // No right padding, so the last point sits on the canvas's right
                                // edge.
                                val chartW = (width - yLabelGutter.dp.toPx()).coerceAtLeast(1f)
                                val chartH = (height - xAxisBottomGutter.dp.toPx()).coerceAtLeast(1f)
                                val left = yLabelGutter.dp.toPx()

                                val path = Path()
                                values.forEachIndexed { index, value ->
                                    val x = left + (index.toFloat() / (values.size - 1)) * chartW
                                    // Using the axis above: 1200 maps to (1200-170)/1060 = 0.972
                                    // of the height from the bottom, so y = 0.028 x chartH.
                                    val y = (chartH - ((value - yAxisMin) / currentRange) * chartH).toFloat()
                                    if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
                                }

                                // 영역 그라데이션
                                val areaPath = Path()
                                values.forEachIndexed { index, value ->
                                    val x = left + (index.toFloat() / (values.size - 1)) * chartW
                                    val y = (chartH - ((value - yAxisMin) / currentRange) * chartH).toFloat()
                                    if (index == 0) areaPath.moveTo(x, y) else areaPath.lineTo(x, y)
                                }
                                // The fill drops from the last point to the baseline and returns
                                // to the plot's left edge, so the gradient covers the area under the line.
                                areaPath.lineTo(left + chartW, chartH)
                                areaPath.lineTo(left, chartH)
                                areaPath.close()
                                // The gradient starts at 15% alpha at the top of the canvas and
                                // fades to transparent at the baseline, whatever the line's own
                                // height.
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
                                    // For the last index this always works out to the plot's right edge.
                                    val cx = left + (lastIndex.toFloat() / (values.size - 1)) * chartW
                                    val cy = (chartH - ((values.last() - yAxisMin) / currentRange) * chartH).toFloat()

                                    // A visible phase draws a 6dp tinted halo with a 4dp white
                                    // core. The other phase draws a plain 4dp dot, so toggling the
                                    // flag makes the point pulse.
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
                // Axis top, midpoint and bottom, spread by SpaceBetween. With the 170..1230 axis
                // they are 1230, 700 and 170. 1230 takes the K branch as 1.23 with one decimal
                // place requested.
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
                labels.forEach { label ->
                    Text(text = label, color = Color(0xFF999999), fontSize = 8.sp, maxLines = 1)
                }
            }
        }
    }
}

// Tooltip shown for the selected point of the total earnings line chart.
@Composable
private fun tooltipItem(
    labels: List<String>,
    index: Int,
    rowLabel: String,
    valueFormatter: (Double) -> String,
    values: List<Double>,
    color: Color
) {
    // The title is null when there is no label at the index. The one row pairs rowLabel with the
    // formatted value.
    ChartTooltipBubble(
        labels.getOrNull(index),
        listOf(
            ChartTooltipRow(
                rowLabel,
                valueFormatter(values[index]),
                color
            )
        )
    )
}

/**
 * Picks a B, M or K suffix by size, asking for one decimal place, and plain whole numbers below
 * 1,000. 2,500,000 becomes 2.5 with M. Negative values always take the last branch without a
 * suffix.
 */
internal fun formatCompactAxis(value: Double): String {
    return when {
        value >= 1_000_000_000 -> "${NumberFormat.separator(value / 1_000_000_000, 1)}B"
        value >= 1_000_000 -> "${NumberFormat.separator(value / 1_000_000, 1)}M"
        value >= 1_000 -> "${NumberFormat.separator(value / 1_000, 1)}K"
        else -> NumberFormat.separator(value, 0)
    }
}

/**
 * Public name for the same compact formatting used on the axes.
 */
fun formatChartCompactValue(value: Double): String = formatCompactAxis(value)

/**
 * Adds 15% headroom to the absolute value and rounds up to a readable maximum. Zero gives 60. 8
 * becomes 9.2, then 10. 2 becomes 2.3, then 5. 430 becomes 494.5, whose leading digits 4.945 round
 * up to 5, giving 500.
 */
fun niceAxisMax(value: Double): Double {
    val safeValue = max(0.0, abs(value)) * 1.15
    return when {
        safeValue <= 0.0 -> 60.0
        safeValue <= 10.0 -> listOf(1.0, 2.0, 5.0, 10.0, 20.0, 50.0, 60.0).firstOrNull { safeValue <= it } ?: 60.0
        else -> {
            // Splits the value into a power of ten and leading digits: 10.925 gives magnitude 10
            // and normalized 1.0925, which rounds up to the 1.5 step, so 15.
            val magnitude = 10.0.pow(floor(log10(safeValue)))
            val normalized = safeValue / magnitude
            val niceFactor = listOf(1.0, 1.5, 2.0, 2.5, 3.0, 4.0, 5.0, 6.0, 8.0, 10.0).firstOrNull { normalized <= it } ?: 10.0
            niceFactor * magnitude
        }
    }
}

/**
 * Divides the range into targetSplit parts and rounds each part up to 1, 2 or 5 times a power of
 * ten. 0..430 in 5 parts gives 86, so 8.6 x 10, rounded to 10 x 10 = 100. 0..37 gives 7.4, rounded
 * up to 10.
 */
fun niceAxisInterval(min: Double, max: Double, targetSplit: Int = 5): Double {
    val range = max - min
    // Empty, inverted or non-finite ranges fall back to a step of 1 instead of taking log10 of
    // zero or a negative number.
    if (!range.isFinite() || range <= 0.0) return 1.0
    val rawInterval = range / targetSplit
    val magnitude = 10.0.pow(floor(log10(rawInterval)))
    val normalized = rawInterval / magnitude
    val niceFactor = when {
        normalized <= 1.0 -> 1.0
        normalized <= 2.0 -> 2.0
        normalized <= 5.0 -> 5.0
        else -> 10.0
    }
    return niceFactor * magnitude
}

// Draws the dashed grid, the earnings line and, when present, the blinking today point.
private fun DrawScope.drawChartSeries(
    leftGutter: Float,
    bottomGutter: Float,
    values: List<Double>,
    lineColor: Color,
    hasTodayPoint: Boolean,
    yAxisMin: Double,
    yRange: Double,
    blinkVisible: Boolean
) {
    // Leaves 8 px on the right so the last point and its marker are not cut off.
    val availableWidth = size.width - leftGutter - 8f
    val availableHeight = size.height - bottomGutter
    // tick / 2 gives 0, 0.5 and 1: dashed lines at the baseline, the middle and the top.
    for (tick in 0 until 3) {
        val gridY = availableHeight - tick / 2f * availableHeight
        drawLine(
            color = Color.White.copy(alpha = 0.1f),
            start = Offset(leftGutter, gridY),
            end = Offset(size.width, gridY),
            strokeWidth = 1f,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f))
        )
    }
    // The divisor is held to 1 so a single value does not divide by zero. That value sits on the
    // left gutter.
    val xStep = availableWidth / (values.size - 1).coerceAtLeast(1)
    val path = Path()
    values.forEachIndexed { index, value ->
        val x = leftGutter + index * xStep
        // Clamped to the plot so values outside yAxisMin..yAxisMin+yRange stay on its edges.
        val y = availableHeight - ((value - yAxisMin) / yRange).toFloat().coerceIn(0f, 1f) * availableHeight
        if (index == 0) {
            path.moveTo(x, y)
        } else {
            path.lineTo(x, y)
        }
    }
    drawPath(
        path = path,
        color = lineColor,
        style = Stroke(width = 2f)
    )
    // The last point is fully opaque in the visible blink phase and 40% opaque otherwise.
    if (hasTodayPoint) {
        val lastIndex = values.lastIndex
        val liveX = leftGutter + lastIndex * xStep
        val liveY = availableHeight - ((values[lastIndex] - yAxisMin) / yRange).toFloat().coerceIn(0f, 1f) * availableHeight
        drawCircle(
            color = lineColor.copy(alpha = if (blinkVisible) 1f else 0.4f),
            radius = 4f,
            center = Offset(liveX, liveY)
        )
    }
}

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
    // Stacked bars show no end badges, so the right inset shrinks from 56dp to 8dp.
    val rightGutterDp = if (stackedBars) 8.dp else 56.dp
    val bottomGutterDp = 22.dp
    val density = LocalDensity.current
    val leftGutterPx = with(density) { leftGutterDp.toPx() }
    val rightGutterPx = with(density) { rightGutterDp.toPx() }
    val bottomGutterPx = with(density) { bottomGutterDp.toPx() }
    // Number of grid steps. An interval under 1 is treated as 1. Example: yMin -200, yMax 400,
    // interval 100 gives 6 steps and 7 ticks. yMin 0, yMax 2, interval 0.5 gives 2.
    val gridCount = max(1, round((yMax - yMin) / max(yInterval, 1.0)).toInt())
    // Ticks run from yMax down to yMin in gridCount equal steps, so each matches its grid line.
    val yTicks = (0..gridCount).map { index -> yMax - index * (yMax - yMin) / gridCount }
    // -1 means no point is selected
    var selectedIndex by remember(dates, realValues, virtualValues) { mutableIntStateOf(-1) }
    // The remember keys reset the selection to none whenever any of the three lists changes.
    val activeIndex = selectedIndex.takeIf { it >= 0 }
    // Counts the longest list. Shorter lists are read with getOrElse and count as 0 at missing
    // indices.
    val pointCount = max(max(dates.size, realValues.size), virtualValues.size)
    // Held to at least 1 so yPos never divides by zero when yMin equals yMax.
    val yRange = (yMax - yMin).coerceAtLeast(1.0)
    // Held in a variable so the same canvas is drawn with or without the touch container.
    val chartCanvas = @Composable {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val chartW = (size.width - leftGutterPx - rightGutterPx).coerceAtLeast(1f)
            val chartH = (size.height - bottomGutterPx).coerceAtLeast(1f)
            yTicks.forEachIndexed { index, _ ->
                val y = chartH * index / max(gridCount, 1)
                drawLine(color = AgentsWorkingChartTheme.splitLine, start = Offset(leftGutterPx, y), end = Offset(leftGutterPx + chartW, y), strokeWidth = 1f)
            }

            // Clipping keeps bars and curves that reach past yMin..yMax out of the label gutters.
            clipRect(left = leftGutterPx, top = 0f, right = leftGutterPx + chartW, bottom = chartH) {
                if (showReturnChart && stackedBars && pointCount > 0) {
                    // Each category gets an equal slot. The bar is half the slot, capped at 12dp,
                    // and centred in it. With chartW 300, 10 points and density 2: slot 30, cap 24
                    // px, bar 15, so bar 3 starts at 3 x 30 + 7.5 past the gutter.
                    val slotW = chartW / max(pointCount, 1)
                    val barW = min(slotW * 0.50f, 12.dp.toPx())
                    for (index in 0 until pointCount) {
                        // Negative values become 0, so bars only grow upward from the baseline.
                        val realValue = realValues.getOrElse(index) { 0.0 }.coerceAtLeast(0.0)
                        val virtualValue = virtualValues.getOrElse(index) { 0.0 }.coerceAtLeast(0.0)
                        val slotLeft = leftGutterPx + index * slotW
                        val barX = slotLeft + (slotW - barW) / 2f
                        // Bars stand on yMin, the bottom of the plot, rather than on zero.
                        val baseY = yPos(chartH, yMin, yRange, yMin)
                        val realY = yPos(chartH, yMin, yRange, realValue)
                        // The virtual bar is stacked on the real one: its top is at the sum and
                        // its bottom at the real bar's top.
                        val virtualY = yPos(chartH, yMin, yRange, realValue + virtualValue)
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
                        yPos = { value -> yPos(chartH, yMin, yRange, value) },
                        lineColor = AgentsWorkingChartTheme.realLine,
                        markerColor = AgentsWorkingChartTheme.realMarker
                    )
                }
                // Stacked mode already drew the virtual amounts as bar segments, so the virtual
                // line is left out there.
                if (showReturnChart && !stackedBars && virtualValues.size >= 2) {
                    drawSmoothSeries(
                        values = virtualValues,
                        chartW = chartW,
                        leftGutter = leftGutterPx,
                        yPos = { value -> yPos(chartH, yMin, yRange, value) },
                        lineColor = AgentsWorkingChartTheme.virtualLine,
                        markerColor = AgentsWorkingChartTheme.virtualMarker
                    )
                }
            }
        }
    }

    Box(modifier = modifier.fillMaxWidth().height(148.dp)) {
        // Touch needs at least two points. With fewer, or when returns are hidden, the canvas is
        // drawn without a tooltip.
        if (touchEnabled && showReturnChart && pointCount >= 2) {
            TouchableChartContainer(
                modifier = Modifier.fillMaxSize(),
                selectedIndex = activeIndex,
                onSelectIndex = { selectedIndex = it ?: -1 },
                leftGutterPx = leftGutterPx,
                rightGutterPx = rightGutterPx,
                bottomGutterPx = bottomGutterPx,
                pointCount = pointCount,
                categoryCentered = stackedBars,
                tooltip = { index -> dualProfitTooltip(isoDates, dates, valueFormatter, realValues, virtualValues, index) },
                chart = chartCanvas
            )
        } else {
            chartCanvas()
        }

        // The same bottom padding as the plot, so SpaceBetween lines the first label up with the
        // top grid line and the last with the bottom one.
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

        // Badges label the ends of the two lines, so they appear only in line mode.
        if (showReturnChart && !stackedBars) {
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                dualProfitChartContent(density, leftGutterPx, rightGutterPx, bottomGutterPx, realValues, virtualValues, yMin, yRange)
            }
        }

        // Padded by both gutters so the date cells span exactly the plot width. In bar mode, with
        // as many dates as points, each cell lines up with a bar slot.
        Row(
            modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(start = leftGutterDp, end = rightGutterDp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            dates.forEachIndexed { index, date ->
                val cellModifier = Modifier.weight(1f)
                if (shouldShowChartDateLabel(index, dates.size) && date.isNotBlank()) {
                    // The first and last labels hug the plot edges. wrapContentWidth(unbounded =
                    // true) lets a long date overflow its narrow cell instead of wrapping or being
                    // cut.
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
                    Spacer(cellModifier)
                }
            }
        }
    }
}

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
    var selectedIndex by remember { mutableIntStateOf(-1) }

    // Real and virtual values are pooled so both series share one y scale.
    val allValues = realValues + virtualValues
    // A positive override wins. Otherwise the positive data maximum is used, and when nothing is
    // positive the scale falls back to 1.
    val maxVal = maxYOverride?.takeIf { it > 0.0 } ?: (allValues.maxOrNull()?.takeIf { it > 0.0 } ?: 1.0)
    // Linear mode adds 8% headroom above the peak. Log mode keeps the raw peak, because the axis
    // top is rounded up to a power of ten anyway.
    val yMax = if (yAxisMode == ValidationChartYAxisMode.Linear) maxVal * 1.08 else maxVal
    val yMin = 0.0
    val isLog = yAxisMode == ValidationChartYAxisMode.Logarithmic
    // Logarithmic mode plots log10 of each value (values under 1 sit on the baseline) against the
    // exponent of the top axis label.
    val logTop = ceil(log10(maxVal.coerceAtLeast(1.0))).coerceAtLeast(1.0)
    // Example: with a peak of 5000, logTop = ceil(3.699) = 4. A value of 5000 plots at 3.699,
    // which is 92.5% of the height.
    val plotReal = if (isLog) realValues.map { log10(it.coerceAtLeast(1.0)) } else realValues
    val plotVirtual = if (isLog) virtualValues.map { log10(it.coerceAtLeast(1.0)) } else virtualValues
    // In linear mode yMin is 0, so this equals yMax; the floor keeps the division in yPos from
    // reaching zero.
    val yRange = if (isLog) logTop else (yMax - yMin).coerceAtLeast(1e-9)

    val density = LocalDensity.current
    // Badge positions use the same gutter constants as the interactive overlay, so badges land on
    // the ends of the drawn lines.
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
            // Chosen by device language through sctiChartText.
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
        // The overlay draws the transformed values, but the tooltip gets the raw lists, so log
        // mode still shows real amounts.
        DualProfitLineChartInteractiveOverlay(
            modifier = Modifier.fillMaxSize(),
            epochLabels = epochLabels,
            epochDateLabels = epochDateLabels,
            xAxisSlotCount = xAxisSlotCount,
            leftLabelGutter = LeftLabelGutter,
            bottomGutter = BottomGutter,
            selectedIndex = selectedIndex,
            onSelectedIndexChange = { selectedIndex = it },
            realValues = plotReal,
            virtualValues = plotVirtual,
            yRange = yRange,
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

        // BoxWithConstraints gives dualProfitChartContent the measured size it needs to place the
        // badges.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            dualProfitChartContent(
                density = density,
                leftGutterPx = leftGutterPx,
                rightGutterPx = rightGutterPx,
                bottomGutterPx = bottomGutterPx,
                realValues = plotReal,
                virtualValues = plotVirtual,
                yMin = yMin,
                yRange = yRange,
            )
        }
    }
}

/**
 * Maps a value linearly to a y pixel: yMin goes to chartH (bottom) and yMin + yRange goes to 0
 * (top). Values outside that span are not clamped. With chartH 200, yMin 0, yRange 400, a value of
 * 100 gives 150.
 */
internal fun yPos(chartH: Float, yMin: Double, yRange: Double, value: Double): Float =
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
    // The ISO date is preferred as the title, with the display date as fallback. Missing values
    // show as 0.0.
    ChartTooltipBubble(
        title = isoDates.getOrNull(index) ?: dates.getOrNull(index),
        rows = listOf(
            ChartTooltipRow("Real", valueFormatter(realValues.getOrElse(index) { 0.0 }), AgentsWorkingChartTheme.realMarker),
            ChartTooltipRow("Virtual", valueFormatter(virtualValues.getOrElse(index) { 0.0 }), AgentsWorkingChartTheme.virtualMarker),
        ),
    )
}

/**
 * Places a badge just past the last point of each series that has at least two values. Positions
 * come from the constrained size minus the same gutters the canvas uses.
 */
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
    val chartW = (totalWidthPx - leftGutterPx - rightGutterPx).coerceAtLeast(1f)
    val chartH = (totalHeightPx - bottomGutterPx).coerceAtLeast(1f)
    val realColor = AgentsWorkingChartTheme.realMarker
    val virtualColor = AgentsWorkingChartTheme.virtualMarker

    fun yPx(value: Double): Float = yPos(chartH, yMin, yRange, value)

    // Each badge sits just right of and above the last point of its series.
    if (realValues.size >= 2) {
        // The same spacing drawSmoothSeries uses, so endX is the last marker's x: the left gutter
        // plus chartW.
        val stepX = chartW / (realValues.size - 1).coerceAtLeast(1)
        val endX = leftGutterPx + (realValues.size - 1) * stepX
        val endY = yPx(realValues.last())
        // Remembered by position. The lambda form of offset reads endX and endY at placement.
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

/**
 * Series name chip in the series colour over a 15% tint of it.
 */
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

/**
 * Spreads the points evenly across chartW and joins them with cubic curves. Both control points
 * sit at the halfway x and keep the two end heights. Each segment therefore leaves and enters its
 * points level and stays between the two heights, so the curve never overshoots the data.
 */
private fun DrawScope.drawSmoothSeries(
    values: List<Double>,
    chartW: Float,
    leftGutter: Float,
    yPos: (Double) -> Float,
    lineColor: Color,
    markerColor: Color,
) {
    // The divisor is held to 1 for a single value. With chartW 300 and 4 values the points are 100
    // px apart.
    val points = values.mapIndexed { i, v ->
        Offset(leftGutter + i * chartW / (values.size - 1).coerceAtLeast(1), yPos(v))
    }
    if (points.size < 2) return
    val path = Path().apply { moveTo(points[0].x, points[0].y) }
    for (i in 1 until points.size) {
        val prev = points[i - 1]
        val cur = points[i]
        val midX = (prev.x + cur.x) / 2f
        path.cubicTo(midX, prev.y, midX, cur.y, cur.x, cur.y)
    }
    drawPath(path, lineColor, style = Stroke(width = 2f, cap = StrokeCap.Round))
    // Markers are drawn after the path so they sit on top of the line.
    points.forEach { pt ->
        drawCircle(markerColor, radius = 3f, center = pt)
    }
}

/**
 * Rounds to a whole number, then puts the minus sign before the dollar sign. -1234.6 becomes
 * -1235, so "-$" followed by the separated 1235. kotlin.math.round sends halves to the even
 * neighbour, so 2.5 shows as 2.
 */
private fun formatSignedAxisLabel(value: Double): String {
    val intVal = round(value).toInt()
    val abs = NumberFormat.separator(kotlin.math.abs(intVal).toDouble(), 0)
    return if (intVal < 0) "-\$$abs" else "\$$abs"
}

/**
 * 8% headroom above the peak. A peak of zero or less gives a top of 1 so the axis never collapses.
 */
private fun stakingChartYMax(peak: Double): Double = when {
    peak <= 0.0 -> 1.0
    else -> peak * 1.08
}

/**
 * Whole numbers show no decimals, and anything else shows two: 5.0 and 4.25 become 5 and 4.25.
 */
internal fun formatStakingAprAxis(value: Double): String =
    NumberFormat.separator(value, if (value % 1.0 == 0.0) 0 else 2)

/**
 * Picks the first, middle and last index. 7 points give 0, 3 and 6; 4 points give 0, 2 and 3. Two
 * points give both ends, one point gives 0 and none gives nothing.
 */
private fun sparseChartLabelIndices(count: Int): List<Int> = when {
    count <= 0 -> emptyList()
    count == 1 -> listOf(0)
    count == 2 -> listOf(0, count - 1)
    else -> listOf(0, count / 2, count - 1)
}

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
    // An empty series is replaced by two zeros, so the chart still draws a flat line with a scale
    // of 0..1.
    val data = if (values.isEmpty()) listOf(0.0, 0.0) else values
    val maxInSet = data.maxOrNull() ?: 0.0
    // A peak of 120 gives a top of 129.6. Full mode then ticks 0, 43.2, 86.4 and 129.6; MinMax
    // mode ticks only 0 and 129.6.
    val yMax = stakingChartYMax(maxInSet)
    val yTicks = when (axisMode) {
        StakingChartAxisMode.Full -> listOf(0.0, yMax / 3.0, 2 * yMax / 3.0, yMax)
        StakingChartAxisMode.MinMax -> listOf(0.0, yMax)
    }

    val axisMuted = Color(0xFF9098A0)
    val gridColor = Color.White.copy(alpha = 0.12f)
    val leftGutter = 34f
    val bottomGutter = 18f

    // APR values use the plain decimal format. Other amounts use the compact K, M and B format.
    val formatY = if (isApr) ::formatStakingAprAxis else ::formatCompactAxis

    // Keyed on values, so new data clears the selection.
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
            // The y labels live in their own column of this Row, so the touch area needs no left
            // gutter.
            TouchableChartContainer(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                selectedIndex = selectedIdx,
                onSelectIndex = { idx -> selectedIndex = idx ?: -1 },
                leftGutterPx = 0f,
                bottomGutterPx = bottomGutter,
                pointCount = data.size,
                tooltip = { idx ->
                    StakingTooltip(
                        labels = labels,
                        valueLabel = valueLabel,
                        isApr = isApr,
                        data = data,
                        color = color,
                        index = idx,
                    )
                },
                chart = {
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        drawStakingChart(
                            drawScope = this,
                            bottomPads = bottomGutter,
                            yTicks = yTicks,
                            data = data,
                            lineColor = color,
                            yMax = yMax,
                            gridColor = gridColor,
                        )
                    }
                },
            )
        }

        // X-axis labels at the sparse indices.
        if (labels.isNotEmpty() && xIndices.isNotEmpty()) {
            // Labels are shown only at the sparse indices and spread with SpaceBetween: three
            // labels sit left, centre and right. The 8dp end padding keeps the last one off the
            // edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = leftGutter.dp, end = 8.dp)
                    .height(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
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

@Composable
private fun ProfitLineTooltip(
    date: String,
    value: Double,
    color: Color,
    valueFormatter: (Double) -> String,
) {
    // A single "Return" row under the date title.
    ChartTooltipBubble(title = date, rows = listOf(ChartTooltipRow("Return", valueFormatter(value), color)))
}

// Dashed grid at each interval, then the series: a line through the points, or one bar per value
// centred in its slot. The canvas already sits above the date gutter.
private fun drawProfitGrid(
    bottomGutter: Float,
    intervals: Int,
    gridColor: Color,
    showLine: Boolean,
    values: List<Double>,
    lineColor: Color,
    yMax: Double,
    drawScope: DrawScope,
) = with(drawScope) {
    // Uses the full canvas height. The caller's Box already removes the date gutter through its
    // bottom padding.
    val chartH = size.height.coerceAtLeast(1f)
    // intervals + 1 dashed lines, from i = 0 at the top to the bottom edge, one per y tick.
    for (i in 0..intervals) {
        val y = chartH * i / intervals
        drawLine(gridColor, Offset(0f, y), Offset(size.width, y), 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f)))
    }
    if (values.isEmpty()) return@with
    // yMax is floored so a zero maximum does not divide by zero. Values are then clamped into the
    // plot.
    val scale = yMax.coerceAtLeast(1e-9)
    // Negative values sit on the bottom line and values above yMax sit on the top line.
    fun yOf(value: Double) = chartH - (value / scale).toFloat().coerceIn(0f, 1f) * chartH
    if (showLine) {
        // A line needs two points. With one value in line mode only the grid is drawn.
        if (values.size < 2) return@with
        // Points run edge to edge, so the last one is on the right border.
        val stepX = size.width / (values.size - 1)
        val path = Path()
        values.forEachIndexed { i, v -> if (i == 0) path.moveTo(0f, yOf(v)) else path.lineTo(i * stepX, yOf(v)) }
        drawPath(path, lineColor, style = Stroke(width = 2f))
    } else {
        // Each value gets an equal slot, with a bar half as wide centred in it. With a width of
        // 280 and 7 values: slot 40, bar 20, bar 2 starting at x = 90.
        val slot = size.width / values.size
        val barW = slot * 0.5f
        values.forEachIndexed { i, v ->
            val top = yOf(v)
            drawRect(lineColor, Offset(i * slot + (slot - barW) / 2f, top), Size(barW, chartH - top))
        }
    }
}

/**
 * Draws the real and virtual series between the label gutters and lets taps and drags pick an
 * epoch; [selectedIndex] is -1 when none is picked. [yRange] is the value at the top of the plot.
 */
@Composable
fun DualProfitLineChartInteractiveOverlay(
    modifier: Modifier = Modifier,
    epochLabels: List<String>,
    epochDateLabels: List<String>,
    xAxisSlotCount: Int,
    leftLabelGutter: Dp,
    bottomGutter: Dp,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    realValues: List<Double>,
    virtualValues: List<Double>,
    yRange: Double,
    tooltipContent: @Composable (Int) -> Unit,
) {
    val density = LocalDensity.current
    val leftPx = with(density) { leftLabelGutter.toPx() }
    val rightPx = with(density) { RightInsetEndBadge.toPx() }
    val bottomPx = with(density) { bottomGutter.toPx() }
    // The touch slots follow the longer series.
    val pointCount = maxOf(realValues.size, virtualValues.size)
    TouchableChartContainer(
        modifier = modifier,
        selectedIndex = selectedIndex.takeIf { it >= 0 },
        onSelectIndex = { onSelectedIndexChange(it ?: -1) },
        leftGutterPx = leftPx,
        rightGutterPx = rightPx,
        bottomGutterPx = bottomPx,
        pointCount = pointCount,
        tooltip = tooltipContent,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            val chartW = (size.width - leftPx - rightPx).coerceAtLeast(1f)
            val chartH = (size.height - bottomPx).coerceAtLeast(1f)
            // Both series share one y mapping with a zero floor and yRange as the top. Real is
            // drawn first, so virtual is painted over it where they cross.
            drawSmoothSeries(realValues, chartW, leftPx, DualProfitYPosFunction(chartH, 0.0, yRange), AgentsWorkingChartTheme.realLine, AgentsWorkingChartTheme.realMarker)
            drawSmoothSeries(virtualValues, chartW, leftPx, DualProfitYPosFunction(chartH, 0.0, yRange), AgentsWorkingChartTheme.virtualLine, AgentsWorkingChartTheme.virtualMarker)
        }
    }
}

/**
 * Y labels from top to bottom. Linear gives five even steps from [maxValue] to 0; logarithmic gives
 * the powers of ten from the first one at or above [maxValue] down to 1.
 */
internal fun computeYAxisLabelsValidation(
    maxValue: Double,
    yAxisMode: ValidationChartYAxisMode = ValidationChartYAxisMode.Linear,
): List<String> = when (yAxisMode) {
    // Five labels: maxValue times 4/4 down to 0/4. For 1080 these are 1080, 810, 540, 270 and 0,
    // each prefixed with a dollar sign and compacted.
    ValidationChartYAxisMode.Linear -> (4 downTo 0).map { "$" + formatCompactAxis(maxValue * it / 4) }
    ValidationChartYAxisMode.Logarithmic -> {
        // The top exponent is rounded up and is at least 1. A peak of 5000 gives 4, so labels run
        // from 10000 down to 1. A peak of 0.5 becomes 1, giving exponent 0, raised to 1, so the
        // labels are 10 and 1.
        val top = ceil(log10(maxValue.coerceAtLeast(1.0))).toInt().coerceAtLeast(1)
        (top downTo 0).map { "$" + formatCompactAxis(Math.pow(10.0, it.toDouble())) }
    }
}

/** Picks the Spanish text when the device language is Spanish. */
internal fun sctiChartText(english: String, spanish: String): String =
    if (Locale.getDefault().language == "es") spanish else english
