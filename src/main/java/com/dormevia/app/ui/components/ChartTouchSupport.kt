/*
 * Turns touches on a chart into a selected index and draws a floating tooltip for it. The index
 * mappers convert an x coordinate into one of three things: the nearest of evenly spaced points, a
 * category slot or a bar slot. Each container stacks, in one Box, the caller's chart, a dashed
 * vertical cursor, a transparent gesture layer and a clamped tooltip. Selection state is hoisted:
 * the containers only read selectedIndex and report changes through onSelectIndex, which
 * rememberChartSelection can supply. Each change of selectedIndex to a non-null value restarts a
 * timer that clears it. StackedBarChartTouchOverlay and pressShowsTooltip instead track a plain
 * show-while-pressed boolean.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Press handler meant for detectTapGestures(onPress = ...): it shows the tooltip at once, suspends
 * until the press ends, then hides it.
 */
internal suspend fun PressGestureScope.pressShowsTooltip(
    offset: Offset,
    onShowTooltip: (Boolean) -> Unit,
) {
    onShowTooltip(true)
    tryAwaitRelease()
    // Runs after both a release and a cancelled press, since tryAwaitRelease returns false instead
    // of throwing when the gesture is cancelled.
    onShowTooltip(false)
}

/**
 * Width of a fixed-width bubble and the default cap on content width; the containers also use it
 * to centre and clamp the tooltip horizontally.
 */
private val ChartTooltipFixedWidth = 112.dp

/**
 * Dark rounded bubble with an optional one-line title and one row per ChartTooltipRow: an optional
 * color dot, a label that takes the leftover width, then a bold value.
 */
@Composable
fun ChartTooltipBubble(
    title: String? = null,
    rows: List<ChartTooltipRow>,
    modifier: Modifier = Modifier,
    fixedWidth: Boolean = false,
    maxContentWidth: Dp? = ChartTooltipFixedWidth,
) {
    // Modifier order matters: clip comes before background so the fill follows the rounded
    // corners, and padding comes after border so content is inset inside the stroke.
    Column(
        modifier = modifier
            .then(
                when {
                    // fixedWidth wins and forces 112dp. Otherwise a non-null maxContentWidth
                    // (112dp by default) only caps the width, so short content can be narrower.
                    // Only when null is passed does the column size to its widest child.
                    fixedWidth -> Modifier.width(ChartTooltipFixedWidth)
                    maxContentWidth != null -> Modifier.widthIn(
                        max = maxContentWidth,
                    )
                    else -> Modifier.width(IntrinsicSize.Max)
                },
            )
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Black.copy(alpha = 0.88f))
            .border(
                1.dp,
                Color.White.copy(alpha = 0.12f),
                RoundedCornerShape(8.dp),
            )
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Null or blank titles add no child at all, so spacedBy inserts no empty gap above the
        // first row.
        if (!title.isNullOrBlank()) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
            )
        }
        // Rows render in list order; an empty list with no title leaves only the padded
        // background.
        rows.forEach { row ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The dot and its 6dp gap appear only for colored rows, so uncolored rows start
                // their label at the left padding.
                row.color?.let { color ->
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(color),
                    )
                    Spacer(Modifier.width(6.dp))
                }
                // A weighted child is measured after its unweighted siblings, so the value keeps
                // its full width and the label is the one that ellipsizes in a narrow bubble.
                Text(
                    text = row.label,
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    modifier = Modifier.weight(1f, fill = true),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = row.value,
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
        }
    }
}

/** Maps touch x to the nearest point index (index 0 at the left edge), or null outside the plot area. */
fun chartIndexFromTouch(
    x: Float,
    count: Int,
    leftGutter: Float,
    chartWidth: Float,
): Int? {
    if (count <= 0) return null
    // Coordinates are shifted so localX 0 is the left edge of the plot area.
    val localX = x - leftGutter
    // Touches in the gutter or past the right edge give null instead of clamping; both edges
    // themselves count as inside.
    if (localX < 0f || localX > chartWidth) return null
    // count - 1 intervals put index 0 at localX 0 and the last index at chartWidth. For count 1
    // the divisor is floored to 1 and the clamp below returns 0. The 0.001 floor keeps a zero
    // width from dividing by zero.
    val stepX = (chartWidth / (count - 1).coerceAtLeast(1)).coerceAtLeast(0.001f)
    // Rounds to the nearest point: count 5, width 400, gutter 40 gives stepX 100, and x 190 gives
    // localX 150, then 1.5, then index 2.
    return (localX / stepX).roundToInt().coerceIn(0, count - 1)
}

/** Maps touch x to a category slot index, or null outside the plot area. */
fun chartIndexFromCategoryTouch(
    x: Float,
    count: Int,
    leftGutter: Float,
    chartWidth: Float,
): Int? {
    if (count <= 0) return null
    val localX = x - leftGutter
    if (localX < 0f || localX > chartWidth) return null
    val slotWidth = chartWidth / count.coerceAtLeast(1)
    // Slots are equal and truncation picks the one containing the touch: count 4 over 400px gives
    // slots of 100, so x 399 maps to 3. x 400 maps to 4, which the clamp turns into 3.
    return (localX / slotWidth.coerceAtLeast(0.001f)).toInt().coerceIn(0, count - 1)
}

/** Maps touch x to a bar slot index, or null if outside the plot area. */
fun chartIndexFromBarTouch(x: Float, barCount: Int, chartWidth: Float): Int? {
    // Zero bars or a non-positive width give null, which the bar container passes on as a cleared
    // selection.
    if (barCount <= 0 || chartWidth <= 0f) return null
    if (x < 0f || x > chartWidth) return null
    val stepX = chartWidth / barCount
    val index = (x / stepX).toInt()
    // x is measured from the container's left edge with no gutter: 5 bars over 500px give x 250 as
    // index 2, and x 500 as 5, clamped to 4.
    return index.coerceIn(0, barCount - 1)
}

/**
 * Bar variant: slots span the whole measured width with no gutters. A tap or drag outside that
 * width clears the selection. The cursor sits at the slot centre and the tooltip follows the raw
 * touch point.
 */
@Composable
fun TouchableBarChartContainer(
    modifier: Modifier = Modifier,
    selectedIndex: Int?,
    onSelectIndex: (Int?) -> Unit,
    barCount: Int,
    tooltipDismissDelayMs: Long = 2500L,
    tooltip: @Composable (Int) -> Unit,
    chart: @Composable () -> Unit,
) {
    // Written by onSizeChanged and zero until the first layout, so until then all slot math runs
    // on the 1px minimum width.
    var size by remember { mutableStateOf(IntSize.Zero) }
    // Only ever set to touch positions here, so after the first touch the tooltip follows the
    // latest touch rather than the slot-centre fallback.
    var touchAnchor by remember { mutableStateOf<Offset?>(null) }
    val chartWidth = size.width.toFloat().coerceAtLeast(1f)
    val density = LocalDensity.current
    // Pixel width of a fixed-width bubble; the clamp below treats the tooltip as exactly this
    // wide.
    val tooltipWidthPx = density.run { ChartTooltipFixedWidth.roundToPx() }

    // Keyed on selectedIndex, so every change cancels the pending wait: the tooltip stays up while
    // the user scrubs and is cleared 2.5s (by default) after the last change. Selecting the same
    // index again does not restart the timer.
    LaunchedEffect(selectedIndex) {
        if (selectedIndex != null) {
            delay(tooltipDismissDelayMs)
            onSelectIndex(null)
        }
    }

    Box(
        modifier = modifier.onSizeChanged { size = it },
    ) {
        // Children draw in order, so the cursor paints over the chart, the gesture layer sits
        // above both, and the tooltip is on top.
        chart()

        Canvas(modifier = Modifier.fillMaxSize()) {
            if (selectedIndex != null && barCount > 0) {
                val stepX = chartWidth / barCount
                // The cursor runs through the middle of the slot: 4 bars over 400px give stepX
                // 100, so index 2 draws at x 250 for the full height.
                val cursorX = selectedIndex * stepX + stepX / 2f
                drawLine(
                    color = Color.White.copy(alpha = 0.35f),
                    start = Offset(cursorX, 0f),
                    end = Offset(cursorX, size.height.toFloat()),
                    strokeWidth = 1f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f)),
                )
            }
        }

        // Transparent full-size layer that turns taps and drags into selections. Both pointerInput
        // blocks are keyed on barCount and chartWidth because their lambdas capture those values,
        // and without the keys a resize would keep mapping with the old width.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(barCount, chartWidth) {
                    detectTapGestures { offset ->
                        touchAnchor = offset
                        onSelectIndex(
                            chartIndexFromBarTouch(
                                x = offset.x,
                                barCount = barCount,
                                chartWidth = chartWidth,
                            ),
                        )
                    }
                }
                .pointerInput(barCount, chartWidth) {
                    // Drag start and every move reselect, so sliding a finger scrubs across bars;
                    // each move is consumed so other pointer handlers see it as already used.
                    detectDragGestures(
                        onDragStart = { offset ->
                            touchAnchor = offset
                            onSelectIndex(
                                chartIndexFromBarTouch(
                                    x = offset.x,
                                    barCount = barCount,
                                    chartWidth = chartWidth,
                                ),
                            )
                        },
                        onDrag = { change, _ ->
                            change.consume()
                            touchAnchor = change.position
                            onSelectIndex(
                                chartIndexFromBarTouch(
                                    x = change.position.x,
                                    barCount = barCount,
                                    chartWidth = chartWidth,
                                ),
                            )
                        },
                    )
                },
        )

        // The range check keeps tooltip from being called with an index from an earlier, larger
        // barCount.
        if (selectedIndex != null && barCount > 0 && selectedIndex in 0 until barCount) {
            val stepX = chartWidth / barCount
            // With no touch yet, for example when the selection was set from outside, the tooltip
            // anchors at the slot centre, 35% of the way down the Box.
            val anchor = touchAnchor ?: Offset(
                x = selectedIndex * stepX + stepX / 2f,
                y = size.height * 0.35f,
            )
            Box(
                modifier = Modifier.offset {
                    // Keeps the tooltip inside the chart horizontally and above the anchor.
                    val margin = 4
                    // Centres the bubble on the anchor, then clamps it: anchor x 30 with a 112px
                    // bubble gives -26, which is clamped to 4. The upper bound is floored at
                    // margin because coerceIn throws when its max is below its min, as in a Box
                    // narrower than the bubble.
                    val tooltipX = (anchor.x - tooltipWidthPx / 2f)
                        .roundToInt()
                        .coerceIn(margin, (size.width - tooltipWidthPx - margin).coerceAtLeast(margin))
                    val bubbleHeightPx = density.run { 52.dp.roundToPx() }
                    // Places an assumed 52dp-tall bubble just above the anchor; near the top edge
                    // it is pushed down to 4px and overlaps the anchor.
                    val tooltipY = (anchor.y - bubbleHeightPx).roundToInt().coerceAtLeast(margin)
                    IntOffset(tooltipX, tooltipY)
                },
            ) {
                tooltip(selectedIndex)
            }
        }
    }
}

/**
 * Point or category variant with gutters. The plot width is the measured width minus both side
 * gutters, and the cursor stops above the bottom gutter. Touches outside the plot are ignored
 * instead of clearing the selection. The tooltip anchor snaps horizontally to the selected point
 * but keeps the finger's y.
 */
@Composable
fun TouchableChartContainer(
    modifier: Modifier = Modifier,
    selectedIndex: Int?,
    onSelectIndex: (Int?) -> Unit,
    leftGutterPx: Float = 0f,
    rightGutterPx: Float = 0f,
    bottomGutterPx: Float = 0f,
    pointCount: Int,
    categoryCentered: Boolean = false,
    tooltipDismissDelayMs: Long = 2500L,
    tooltip: @Composable (Int) -> Unit,
    chart: @Composable () -> Unit,
) {
    var size by remember { mutableStateOf(IntSize.Zero) }
    var touchAnchor by remember { mutableStateOf<Offset?>(null) }
    // Both sizes are floored at 1px so the index and position math never divides by zero before
    // the first layout.
    val chartWidth = (size.width.toFloat() - leftGutterPx - rightGutterPx).coerceAtLeast(1f)
    val chartHeight = (size.height.toFloat() - bottomGutterPx).coerceAtLeast(1f)
    val density = LocalDensity.current
    val tooltipWidthPx = density.run { ChartTooltipFixedWidth.roundToPx() }

    // Same dismissal timer as the bar variant: each change of selection restarts it.
    LaunchedEffect(selectedIndex) {
        if (selectedIndex != null) {
            delay(tooltipDismissDelayMs)
            onSelectIndex(null)
        }
    }

    Box(
        modifier = modifier.onSizeChanged { size = it },
    ) {
        chart()

        Canvas(modifier = Modifier.fillMaxSize()) {
            if (selectedIndex != null && pointCount > 0) {
                // Uses the same layout as indexFromTouch, so the cursor lands on the point or slot
                // centre that the touch picked.
                val cursorX = xPosition(
                    categoryCentered = categoryCentered,
                    chartWidth = chartWidth,
                    pointCount = pointCount,
                    leftGutterPx = leftGutterPx,
                    index = selectedIndex,
                )
                drawLine(
                    color = Color.White.copy(alpha = 0.35f),
                    start = Offset(cursorX, 0f),
                    end = Offset(cursorX, chartHeight),
                    strokeWidth = 1f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f)),
                )
            }
        }

        // Keys also include leftGutterPx and categoryCentered, because both change how touches map
        // to indices.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(pointCount, chartWidth, leftGutterPx, categoryCentered) {
                    // A null index from a touch in a gutter skips both the anchor update and
                    // onSelectIndex, so the current selection stays.
                    detectTapGestures { offset ->
                        indexFromTouch(categoryCentered, pointCount, leftGutterPx, chartWidth, offset.x)
                            ?.let { index ->
                                touchAnchor = Offset(
                                    x = xPosition(
                                        categoryCentered = categoryCentered,
                                        chartWidth = chartWidth,
                                        pointCount = pointCount,
                                        leftGutterPx = leftGutterPx,
                                        index = index,
                                    ),
                                    y = offset.y,
                                )
                                onSelectIndex(index)
                            }
                    }
                }
                .pointerInput(pointCount, chartWidth, leftGutterPx, categoryCentered) {
                    // Scrubbing only moves the selection while the finger is over the plot;
                    // dragging into a gutter leaves the last index selected.
                    detectDragGestures(
                        onDragStart = { offset ->
                            indexFromTouch(categoryCentered, pointCount, leftGutterPx, chartWidth, offset.x)
                                ?.let { index ->
                                    touchAnchor = Offset(
                                        x = xPosition(
                                            categoryCentered = categoryCentered,
                                            chartWidth = chartWidth,
                                            pointCount = pointCount,
                                            leftGutterPx = leftGutterPx,
                                            index = index,
                                        ),
                                        y = offset.y,
                                    )
                                    onSelectIndex(index)
                                }
                        },
                        onDrag = { change, _ ->
                            change.consume()
                            indexFromTouch(
                                categoryCentered,
                                pointCount,
                                leftGutterPx,
                                chartWidth,
                                change.position.x,
                            )?.let { index ->
                                touchAnchor = Offset(
                                    x = xPosition(
                                        categoryCentered = categoryCentered,
                                        chartWidth = chartWidth,
                                        pointCount = pointCount,
                                        leftGutterPx = leftGutterPx,
                                        index = index,
                                    ),
                                    y = change.position.y,
                                )
                                onSelectIndex(index)
                            }
                        },
                    )
                },
        )

        if (selectedIndex != null && pointCount > 0 && selectedIndex in 0 until pointCount) {
            // Fallback anchor for a selection with no touch yet: the point's x, 35% of the way
            // down the plot height.
            val anchor = touchAnchor ?: Offset(
                x = xPosition(
                    categoryCentered = categoryCentered,
                    chartWidth = chartWidth,
                    pointCount = pointCount,
                    leftGutterPx = leftGutterPx,
                    index = selectedIndex,
                ),
                y = chartHeight * 0.35f,
            )
            Box(
                modifier = Modifier.offset {
                    // Keeps the tooltip inside the chart horizontally and above the anchor.
                    val margin = 4
                    // Clamped against the full Box width, not the plot width, so the bubble may
                    // extend over the gutters.
                    val tooltipX = (anchor.x - tooltipWidthPx / 2f)
                        .roundToInt()
                        .coerceIn(margin, (size.width - tooltipWidthPx - margin).coerceAtLeast(margin))
                    val bubbleHeightPx = density.run { 52.dp.roundToPx() }
                    val tooltipY = (anchor.y - bubbleHeightPx).roundToInt().coerceAtLeast(margin)
                    IntOffset(tooltipX, tooltipY)
                },
            ) {
                tooltip(selectedIndex)
            }
        }
    }
}

/**
 * Converts an index back to an x position. Category mode centres the index in its slot: 4 points
 * over 400px with a 40px gutter put index 1 at 100 + 40 + 50 = 190. Point mode uses the count - 1
 * grid of chartIndexFromTouch: 5 points over 400px put index 4 at 40 + 400 = 440.
 */
private fun xPosition(
    categoryCentered: Boolean,
    chartWidth: Float,
    pointCount: Int,
    leftGutterPx: Float,
    index: Int,
): Float {
    return if (categoryCentered) {
        val slotWidth = chartWidth / pointCount.coerceAtLeast(1)
        index * slotWidth + leftGutterPx + slotWidth / 2f
    } else {
        val stepX = chartWidth / (pointCount - 1).coerceAtLeast(1)
        leftGutterPx + index * stepX
    }
}

/**
 * Chooses the mapper that matches xPosition's layout for the same mode, so touch, cursor and
 * anchor agree.
 */
private fun indexFromTouch(
    categoryCentered: Boolean,
    pointCount: Int,
    leftGutterPx: Float,
    chartWidth: Float,
    x: Float,
): Int? {
    return if (categoryCentered) {
        chartIndexFromCategoryTouch(x, pointCount, leftGutterPx, chartWidth)
    } else {
        chartIndexFromTouch(x, pointCount, leftGutterPx, chartWidth)
    }
}

/**
 * Stores the selection as an Int state where -1 means none. Returns the current index (null when
 * negative) and a setter that stores null as -1, ready to destructure into selectedIndex and
 * onSelectIndex. A negative index passed to the setter also reads back as null.
 */
@Composable
fun rememberChartSelection(): Pair<Int?, (Int?) -> Unit> {
    var selected by remember { mutableIntStateOf(-1) }
    return Pair(selected.takeIf { it >= 0 }) { index ->
        selected = index ?: -1
    }
}

/** Shows [tooltip] at the top center while [showTooltip] is set and reports touches through [onShowTooltip]. */
@Composable
fun StackedBarChartTouchOverlay(
    showTooltip: Boolean,
    onShowTooltip: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    tooltip: @Composable () -> Unit,
) {
    Box(modifier = modifier) {
        // The tooltip is composed only while showTooltip is true, so releasing removes it from
        // composition.
        if (showTooltip) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 4.dp),
            ) {
                tooltip()
            }
        }
        // Both detectors watch the same pointers. Each reports true while its gesture lasts and
        // false when it ends, so the caller's flag follows whichever reported last.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // Same show-while-pressed sequence as pressShowsTooltip, written inline.
                    detectTapGestures(
                        onPress = {
                            onShowTooltip(true)
                            tryAwaitRelease()
                            onShowTooltip(false)
                        },
                    )
                }
                .pointerInput(Unit) {
                    // Also reports true on every move, so a drag keeps the tooltip shown even
                    // after the press detector has reported false.
                    detectDragGestures(
                        onDragStart = { onShowTooltip(true) },
                        onDragEnd = { onShowTooltip(false) },
                        onDragCancel = { onShowTooltip(false) },
                        onDrag = { change, _ ->
                            change.consume()
                            onShowTooltip(true)
                        },
                    )
                },
        )
    }
}
