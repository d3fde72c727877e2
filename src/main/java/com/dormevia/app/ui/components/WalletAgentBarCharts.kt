/*
 * Renders two side-by-side stacked bar charts in Jetpack Compose, one for wallet holdings and one
 * for agent allocations. WalletAgentBarCharts turns USD amounts and agent rows into BarSegment
 * lists and passes each list to WalletBarChartColumn. Each column stacks a StackedBarPlot canvas,
 * a touch layer that toggles a tooltip, an optional centered overlay and a footer. StackedBarPlot
 * picks a rounded axis maximum with barChartNiceAxisMax and splits it into six ticks with
 * axisTicks. It evens out tiny segments through applyMinVisualStackShares before drawing, and
 * helpers at the end parse dollar strings and format axis, footer, tooltip and token labels.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.fundstransfer.buildAgentAllocationBarSegments

import kotlin.math.pow

/**
 * Placeholder bars replace real ones when a column has nothing to show and loading has finished.
 * The Explore button appears only in the agent column, and only when its total is under 0.01 and a
 * callback is given.
 */
@Composable
fun WalletAgentBarCharts(
    walletOnChainUsd: Double,
    virtualWalletUsd: Double,
    walletLoading: Boolean,
    agents: List<AgentRepository.AssetStatsAgentRow>,
    allocationVirtualUsd: Double = 0.0,
    agentRealUsd: Double = 0.0,
    tradingOnChainUsdByAgentId: Map<String, Double> = emptyMap(),
    onExploreAgents: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Negative virtual amounts are ignored in the total, but the on-chain amount is added as
    // given. Segments are built only for strictly positive amounts, so the wallet bar can be empty
    // while walletValue is zero.
    val walletValue = walletOnChainUsd + virtualWalletUsd.coerceAtLeast(0.0)
    val walletSegments = buildList {
        if (walletOnChainUsd > 0.0) add(BarSegment("onchain", "Real", walletOnChainUsd, ChartPalette.walletBar))
        if (virtualWalletUsd > 0.0) add(BarSegment("virtual", "Virtual USDT", virtualWalletUsd, ChartPalette.virtualUsdt))
    }

    // Each allocation row is enriched from the agent with the same id, compared ignoring case.
    // That agent's token with the highest parsed valueUsd supplies the symbol and balance shown in
    // the tooltip.
    val baseAgentRows = buildAgentAllocationBarSegments(
        agents,
        tradingOnChainUsdByAgentId,
        allocationVirtualUsd
    ).map {
        val agent = agents.firstOrNull { agent -> agent.agentId.equals(it.id, ignoreCase = true) }
        val primaryToken = agent?.tokens?.maxByOrNull { token -> parseUsd(token.valueUsd) }
        // When no token or only a blank symbol is found, the symbol is fixed by agent id, with a
        // final default for any other id.
        val tokenSymbol = primaryToken?.symbol?.uppercase().orEmpty().ifBlank {
            when {
                it.id.equals("LiquidStakingOptimizerAgent", ignoreCase = true) -> "stETH"
                it.id.equals("DeFiYieldMaximizerAgent", ignoreCase = true) -> "USDC"
                else -> "USDT"
            }
        }
        // A missing, unparseable or zero balance falls back to the row's USD value, so the token
        // line then shows the dollar amount next to the token symbol.
        val rawTokenAmount = parseUsd(primaryToken?.balance)
        val tokenAmount = if (rawTokenAmount > 0.0) rawTokenAmount else it.value
        BarSegment(
            id = it.id,
            label = displayNameForAllocation(it.id, it.label),
            value = it.value,
            color = Color(it.colorArgb),
            tokenLine = "${formatTokenAmount(tokenAmount, tokenSymbol)} $tokenSymbol",
            apy = when {
                // APY is a fixed figure per id, and any id not listed gets null.
                it.id.equals("LiquidStakingOptimizerAgent", ignoreCase = true) -> 7.0
                it.id.equals("DeFiYieldMaximizerAgent", ignoreCase = true) -> 5.5
                it.id.equals("USDTYieldMaximizerAgent", ignoreCase = true) -> 7.0
                it.id == "real-usdt-allocation" -> 7.0
                it.id == "virtual-allocation" -> 7.0
                else -> null
            },
            isVirtual = it.id == "virtual-allocation"
        )
    }
    // Real USD that the allocation rows do not account for is shown as an extra row. Example:
    // agentRealUsd 120 with non-virtual rows summing to 100 gives a row of 20, while a gap of 0.01
    // or less adds nothing.
    val displayedRealUsd = baseAgentRows.filterNot { it.id == "virtual-allocation" }.sumOf { it.value }
    val missingRealUsd = (agentRealUsd - displayedRealUsd).coerceAtLeast(0.0)
    // Adding the extra row re-sorts all rows by descending value, so the largest comes first and
    // is drawn at the top of the stack. Without it, the order returned by
    // buildAgentAllocationBarSegments is kept.
    val agentRows = if (missingRealUsd > 0.01) {
        (baseAgentRows + BarSegment(
            id = "usdc-onchain-merge",
            label = "USDC Staking Agent",
            value = missingRealUsd,
            color = Color(0xFF00A4FF),
            tokenLine = "${formatTokenAmount(missingRealUsd, "USDC")} USDC",
            apy = 5.5,
            isVirtual = false
        )).sortedByDescending { it.value }
    } else {
        baseAgentRows
    }

    val agentTotal = agentRows.sumOf { it.value }
    // The Explore state depends only on the summed total, so rows that exist but sum below 0.01
    // still count as empty.
    val showExplore = !walletLoading && agentTotal < 0.01

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // An empty wallet raises the total to at least 500; otherwise coerceAtLeast(walletValue)
        // leaves it unchanged. The footer stays hidden while loading.
        WalletBarChartColumn(
            segments = walletSegments,
            total = walletValue.coerceAtLeast(if (walletSegments.isEmpty()) 500.0 else walletValue),
            usePlaceholder = walletValue <= 0.0 && !walletLoading,
            title = "Wallet Holdings",
            footerValue = walletValue,
            showFooter = !walletLoading,
            tooltipTitle = "Wallet Holdings",
            modifier = Modifier.weight(1f)
        )
        // Placeholder mode also fixes the plot's axis at 500, even when rows with tiny values are
        // present.
        WalletBarChartColumn(
            segments = agentRows,
            total = agentTotal.coerceAtLeast(if (showExplore) 500.0 else agentTotal),
            usePlaceholder = showExplore || agentRows.isEmpty(),
            title = "Agent Allocations",
            footerValue = agentTotal,
            showFooter = !walletLoading,
            tooltipTitle = "Agent Allocations",
            modifier = Modifier.weight(1f),
            overlay = {
                if (showExplore && onExploreAgents != null) {
                    // Clicking the pill calls onExploreAgents. The pill is composed only inside
                    // the overlay slot, which WalletBarChartColumn centers over the plot.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(Color.White)
                            .clickable(onClick = onExploreAgents)
                            .padding(horizontal = 24.dp, vertical = 9.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            "Explore",
                            color = Color(0xFF0A0A0A),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        )
    }
}

/**
 * Lays out one chart: a 132.dp plot area with touch and overlay layers, followed by the footer.
 */
@Composable
private fun WalletBarChartColumn(
    segments: List<BarSegment>,
    total: Double,
    usePlaceholder: Boolean,
    title: String,
    footerValue: Double,
    showFooter: Boolean,
    tooltipTitle: String,
    modifier: Modifier = Modifier,
    overlay: (@Composable () -> Unit)? = null
) {
    // Tooltip visibility is local to each column, so the two charts open and close their tooltips
    // independently. It survives recomposition through remember but is not saved across
    // configuration changes.
    var showTooltip by remember { mutableStateOf(false) }
    val tooltipRows = segments.map {
        ChartTooltipRow(it.label, formatChartUsd(it.value), it.color)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(132.dp)
        ) {
            StackedBarPlot(
                segments = segments,
                total = total,
                usePlaceholder = usePlaceholder,
                modifier = Modifier.fillMaxSize()
            )
            // No touch layer is composed when there are no segments, so placeholder bars never
            // open a tooltip.
            if (tooltipRows.isNotEmpty()) {
                // The tooltip kind is chosen by comparing the title string. The agent column gets
                // the detailed per-agent tooltip, and any other title gets the simple label and
                // value bubble.
                StackedBarChartTouchOverlay(
                    showTooltip = showTooltip,
                    onShowTooltip = { showTooltip = it },
                    modifier = Modifier.fillMaxSize(),
                    tooltip = {
                        if (tooltipTitle == "Agent Allocations") {
                            AgentAllocationTooltip(segments = segments)
                        } else {
                            ChartTooltipBubble(title = tooltipTitle, rows = tooltipRows)
                        }
                    }
                )
            }
            // The overlay is composed after the touch layer, so it sits above it and receives
            // clicks first.
            overlay?.let {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    it()
                }
            }
        }
        if (showFooter) {
            SectionFooter(title = title, value = footerValue)
        }
    }
}

/**
 * Draws one stacked bar beside a column of y-axis labels. The height is split into one slot per
 * tick, and labels sit at slot centers with the largest at the top. The bar's zero line is the
 * center of the bottom slot, so the full axis maximum reaches the center of the top slot.
 */
@Composable
private fun StackedBarPlot(
    segments: List<BarSegment>,
    total: Double,
    usePlaceholder: Boolean,
    modifier: Modifier = Modifier
) {
    // Example: a total of 1234 rounds up to 2000, giving ticks 0, 400, 800, 1200, 1600 and 2000.
    val yMax = if (usePlaceholder) ChartPalette.placeholderMax else barChartNiceAxisMax(total)
    val yLabelWidth = 34.dp
    val ticks = axisTicks(yMax)

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BoxWithConstraints(modifier = Modifier.width(yLabelWidth).fillMaxSize()) {
            val ySlotCount = ticks.size.coerceAtLeast(1)
            // Each label is moved to its slot center, then up by 5.dp so the 10.sp line sits
            // roughly centered on it. Unbounded wrapContentHeight keeps the text from being
            // clipped to the slot.
            val ySlotHeight = maxHeight / ySlotCount
            ticks.reversed().forEachIndexed { index, tickValue ->
                Text(
                    text = formatAxisLabel(tickValue),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .fillMaxWidth()
                        .wrapContentHeight(unbounded = true)
                        .offset(
                            x = 0.dp,
                            y = (ySlotHeight * index + ySlotHeight / 2 - 5.dp)
                        ),
                    color = ChartPalette.axisLabel,
                    fontSize = 10.sp,
                    textAlign = TextAlign.End,
                    lineHeight = 10.sp,
                    overflow = TextOverflow.Visible,
                    softWrap = false,
                    maxLines = 1
                )
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxSize()) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                val tickCount = ticks.size.coerceAtLeast(1)
                val slotHeight = size.height / tickCount
                val yAxisVerticalInset = slotHeight / 2f
                // With six ticks, plotHeight spans five slots, leaving half a slot above and below
                // the bar.
                val plotHeight = (size.height - slotHeight).coerceAtLeast(0f)
                for (i in ticks.indices) {
                    if (i > 0) {
                        val y = (slotHeight * i) + yAxisVerticalInset
                        drawLine(
                            color = ChartPalette.splitLine,
                            start = Offset(0f, y),
                            end = Offset(size.width, y),
                            strokeWidth = 1f
                        )
                    }
                }

                // Bar width is 45% of the canvas width, clamped to 12–24 px, and the bar is
                // centered horizontally.
                val barWidth = minOf(24f, maxOf(12f, size.width * 0.45f))
                val left = (size.width - barWidth) / 2f
                var yBottom = size.height - yAxisVerticalInset
                // With no segments in placeholder mode, two fixed segments of 60% and 40% of yMax
                // fill the bar.
                val displaySegments = if (segments.isEmpty() && usePlaceholder) {
                    listOf(BarSegment("p1", "", yMax * 0.6, Color.White.copy(alpha = 0.08f)),
                        BarSegment("p2", "", yMax * 0.4, Color.White.copy(alpha = 0.04f)))
                } else segments

                // Shares are adjusted on the raw values before being scaled against yMax. A
                // stretched segment therefore changes only its drawn height, not the figures in
                // tooltips or footers.
                val visualValues = applyMinVisualStackShares(displaySegments.map { it.value })
                // Iterating in reverse draws the last segment at the bottom and stacks upward,
                // while idx maps back to the original index so visualValues line up. Only the
                // first segment, which ends on top, gets rounded top corners.
                displaySegments.reversed().forEachIndexed { i, segment ->
                    val idx = displaySegments.lastIndex - i
                    val visualValue = visualValues.getOrElse(idx) { segment.value }
                    val segmentHeight = if (yMax > 0) (visualValue / yMax).toFloat() * plotHeight else 0f
                    // A lone positive segment is drawn at least 8 px tall so very small amounts
                    // stay visible.
                    val height = maxOf(segmentHeight, if (displaySegments.size == 1 && segment.value > 0.0) 8f else 0f)
                    yBottom -= height
                    val radius = CornerRadius(if (idx == 0) 2f else 0f)
                    val path = Path().apply {
                        addRoundRect(
                            RoundRect(
                                left = left,
                                top = yBottom,
                                right = left + barWidth,
                                bottom = yBottom + height,
                                topLeftCornerRadius = radius,
                                topRightCornerRadius = radius,
                                bottomLeftCornerRadius = CornerRadius.Zero,
                                bottomRightCornerRadius = CornerRadius.Zero
                            )
                        )
                    }
                    // In placeholder mode without segments, copy replaces the alpha with 0.35;
                    // real segments are drawn fully opaque.
                    drawPath(path, color = segment.color.copy(alpha = if (usePlaceholder && segments.isEmpty()) 0.35f else 1f))
                }
            }
        }
    }
}

// Visual floor: any positive segment below this share of the bar is drawn at this share.
private fun applyMinVisualStackShares(values: List<Double>, minRatio: Double = 0.1): List<Double> {
    // Floored segments each take effectiveMin × total, and the rest scale to share what remains,
    // so the stack total is unchanged. Example: [90, 5, 5] has total 100 and effectiveMin =
    // min(0.1, 0.9/3) = 0.1. Both 5s fall below it, so floorTotal = 20, remainingBudget = 80 and
    // aboveSum = 90, giving [80, 10, 10].
    val total = values.sumOf { if (it.isFinite() && it > 0.0) it else 0.0 }
    val positiveCount = values.count { it > 0.0 }
    // With no positive total or a single positive value there is nothing to rebalance, and the
    // input list is returned as is.
    if (total <= 0.0 || positiveCount <= 1) return values

    // Capping the floor at 0.9 divided by the positive count keeps the combined floor at or below
    // 90% of the total. For example, 12 positive values give a floor of 0.075 each.
    val effectiveMin = minOf(minRatio, 0.9 / positiveCount)
    val below = values.map { v -> v > 0.0 && v / total < effectiveMin }
    if (below.none { it }) return values

    val floorTotal = below.count { it } * effectiveMin * total
    val remainingBudget = (total - floorTotal).coerceAtLeast(0.0)
    val aboveSum = values.indices.sumOf { i -> if (!below[i] && values[i] > 0.0) values[i] else 0.0 }

    return values.mapIndexed { i, v ->
        when {
            // Zero and negative values map to 0.0 rather than keeping their original value.
            v <= 0.0 -> 0.0
            below[i] -> effectiveMin * total
            aboveSum > 0.0 -> (v / aboveSum) * remainingBudget
            else -> 0.0
        }
    }
}

/**
 * Lists each agent segment with a colored dot, its label and optional virtual badge, and its
 * percentage of the summed values. A right-hand column shows its token line above the approximate
 * USD value.
 */
@Composable
private fun AgentAllocationTooltip(segments: List<BarSegment>) {
    val total = segments.sumOf { it.value }.coerceAtLeast(0.0)
    val rowPadding = 12.dp
    Column(
        modifier = Modifier
            .widthIn(min = 200.dp, max = 280.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Black.copy(alpha = 0.92f))
            .padding(rowPadding),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        segments.forEach { segment ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(segment.color)
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        segment.label,
                        color = segment.color,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                    if (segment.isVirtual) {
                        TradingAgentVirtualBadge(
                            size = TradingAgentVirtualBadgeSize.Sm
                        )
                    }
                }
                // Percentages are shares of the tooltip's own rows, so any added extra row is
                // included. A zero sum shows 0.00% for every row.
                Text(
                    if (total > 0.0) String.format("%.2f%%", segment.value / total * 100) else "0.00%",
                    color = segment.color,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1
                )
                Column(
                    horizontalAlignment = Alignment.End,
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // A blank token line falls back to the USD figure, which then appears on both
                    // lines.
                    val tokenDisplay = segment.tokenLine.ifBlank {
                        formatChartUsd(segment.value)
                    }
                    Text(
                        tokenDisplay,
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1
                    )
                    Text(
                        "≈ ${formatChartUsd(segment.value)}",
                        color = Color.White.copy(alpha = 0.58f),
                        fontSize = 9.sp,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Both USDT allocation ids show the same label, and every other id keeps the label from its
 * allocation row.
 */
private fun displayNameForAllocation(id: String, fallback: String): String {
    return when (id) {
        "real-usdt-allocation", "virtual-allocation" -> "USDT"
        else -> fallback
    }
}

/**
 * Symbols containing ETH (case ignored) and the USDC symbol get four decimals, and everything else
 * gets two. String.format uses the default locale, so the decimal separator can vary.
 */
private fun formatTokenAmount(value: Double, symbol: String): String = when {
    symbol.contains("ETH", ignoreCase = true) -> String.format("%.4f", value)
    symbol.equals("USDC", ignoreCase = true) -> String.format("%.4f", value)
    else -> String.format("%.2f", value)
}

/**
 * Footer under each chart: the title in a pill, then the value formatted by formatChartUsd.
 */
@Composable
private fun SectionFooter(title: String, value: Double) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(Color.White.copy(alpha = 0.06f))
                .padding(horizontal = 12.dp, vertical = 4.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
        Text(
            text = formatChartUsd(value),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Strips dollar signs and thousands commas before parsing, so "$1,234.50" becomes 1234.5. Null,
 * blank or unparseable input gives 0.0, which callers treat as absent.
 */
private fun parseUsd(raw: String?): Double {
    val cleaned = raw.orEmpty().replace("$", "").replace(",", "").trim()
    return cleaned.toDoubleOrNull() ?: 0.0
}

/**
 * Values of 1000 and up are shown in thousands with two decimals, so 1234.5 becomes "$1.23K".
 * Smaller values show two decimals.
 */
private fun formatChartUsd(value: Double): String {
    return if (value >= 1000) String.format("$%.2fK", value / 1000)
    else String.format("$%.2f", value)
}

/**
 * Rounds up to the next 1, 2 or 5 times a power of ten. Example: 1234 has exponent 3 and
 * normalized 1.234, so the maximum is 2 × 1000 = 2000. For 0.3 the exponent is -1 and normalized
 * is 3, giving 0.5. Zero or negative input returns 500.
 */
private fun barChartNiceAxisMax(value: Double): Double {
    if (value <= 0.0) return 500.0
    val exponent = kotlin.math.floor(kotlin.math.log10(value))
    val magnitude = 10.0.pow(exponent)
    val normalized = value / magnitude
    val nice = when {
        normalized <= 1.0 -> 1.0
        normalized <= 2.0 -> 2.0
        normalized <= 5.0 -> 5.0
        else -> 10.0
    }
    return nice * magnitude
}

/**
 * Always returns six evenly spaced ticks from 0 to max inclusive; max 500 gives 0, 100, 200, 300,
 * 400 and 500.
 */
private fun axisTicks(max: Double): List<Double> {
    val step = max / 5.0
    return (0..5).map { it * step }
}

/**
 * Thousands drop the decimal when whole (2000 gives "$2K") and keep one otherwise (1200 gives
 * "$1.2K"). Smaller whole values print as integers, and fractions round to whole dollars, so 0.6
 * prints "$1".
 */
private fun formatAxisLabel(value: Double): String {
    return if (value >= 1000) {
        val k = value / 1000.0
        if (k == kotlin.math.floor(k)) "$${k.toInt()}K" else "$${String.format("%.1fK", k)}"
    } else if (value == kotlin.math.floor(value)) "$${value.toInt()}"
    else "$${String.format("%.0f", value)}"
}
