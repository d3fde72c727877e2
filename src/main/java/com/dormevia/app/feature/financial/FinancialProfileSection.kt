/*
 * Draws the wallet profile as two glass cards. The first is a tabbed card for assets, market price
 * and PnL tracking; the second holds the earnings bar chart and the claim button. All data comes
 * from one FinancialUiState and every tap is reported through a callback, so tab and period
 * changes appear only after the caller updates ui. Private helpers do the drawing: Donut for slice
 * rings, PriceLine for the price chart, EarningsBars for rewards, and ChoiceRow for every chip
 * row.
 */
package com.dormevia.app.feature.financial

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.components.FigmaGlassCard
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * The wallet profile: assets, market and PnL tabs, then the earnings chart with the BLUAI claim.
 */
@Composable
fun FinancialProfileSection(
    ui: FinancialUiState,
    onClaim: () -> Unit,
    onProfileTabChange: (FinancialProfileTab) -> Unit,
    onPriceTabChange: (PriceTab) -> Unit,
    onPnlPeriodChange: (PnLPeriodTab) -> Unit,
    onPnlCategorySelect: (String) -> Unit,
    onEarningsTabChange: (EarningsTab) -> Unit,
    onTrade: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        FigmaGlassCard {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The chip whose item equals ui.profileTab is marked, and the body below switches
                // on the same value.
                ChoiceRow(FinancialProfileTab.entries, ui.profileTab, onProfileTabChange) { it.title() }
                when (ui.profileTab) {
                    FinancialProfileTab.ASSETS -> AssetsTab(ui)
                    FinancialProfileTab.MARKET -> MarketTab(ui, onPriceTabChange, onTrade)
                    FinancialProfileTab.TRADES -> PnlTrackerTab(ui, onPnlPeriodChange, onPnlCategorySelect)
                }
            }
        }
        FigmaGlassCard {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Earnings", color = DashboardTheme.textPrimary, fontWeight = FontWeight.Bold)
                ChoiceRow(EarningsTab.entries, ui.earningsTab, onEarningsTabChange) { it.title() }
                // Loading takes precedence: the spinner shows even if older values are present.
                // Only after loading ends does an empty list show "No rewards yet".
                if (ui.earningsLoading) {
                    Spinner()
                } else if (ui.earningsValues.isEmpty()) {
                    Text("No rewards yet", color = DashboardTheme.textMuted, fontSize = 12.sp)
                } else {
                    EarningsBars(ui)
                }
                // The claimable line and the button's enabled state both depend on claimReward
                // being non-null, so the button is dimmed and ignores taps whenever there is
                // nothing to claim.
                ui.claimReward?.let { reward ->
                    Text(
                        "Claimable: ${NumberFormat.separator(reward.claimableAmount, 4)} BLUAI",
                        color = DashboardTheme.moneyGreen,
                        fontSize = 12.sp,
                    )
                }
                ActionButton("Claim BLUAI", enabled = ui.claimReward != null, onClick = onClaim)
            }
        }
    }
}

@Composable
private fun AssetsTab(ui: FinancialUiState) {
    Text(
        "Total Assets $${NumberFormat.separator(ui.profileTotalAssets)}",
        color = DashboardTheme.textPrimary,
        fontWeight = FontWeight.Bold,
    )
    // The total stays visible while pnlTrackerLoading is true. The donut and token rows wait on
    // that same flag, shared with the PnL tab.
    if (ui.pnlTrackerLoading) {
        Spinner()
        return
    }
    // Allocation slices get a minimum sweep in degrees, whereas the PnL donut gets a minimum
    // percentage. No slice is highlighted here.
    Donut(buildDonutSliceLayouts(ui.allocationSlices, minSweepDegrees = ALLOCATION_DONUT_MIN_SWEEP_DEGREES), null)
    ui.assetTokenRows.forEach { row ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(row.color))
            Column(Modifier.weight(1f).padding(start = 8.dp)) {
                Text(row.symbol, color = DashboardTheme.textPrimary, fontSize = 13.sp)
                row.aprLabel?.let { Text(it, color = DashboardTheme.moneyGreen, fontSize = 11.sp) }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("$${NumberFormat.separator(row.usdValue)}", color = DashboardTheme.textPrimary, fontSize = 13.sp)
                Text("${NumberFormat.separator(row.percentage)}%", color = DashboardTheme.textMuted, fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun MarketTab(ui: FinancialUiState, onPriceTabChange: (PriceTab) -> Unit, onTrade: () -> Unit) {
    ChoiceRow(PriceTab.entries, ui.priceTab, onPriceTabChange) { it.name }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("$${ui.priceDisplay}", color = DashboardTheme.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // The sign comes from priceChangePositive, and priceChangeDisplay is appended as given, so
        // true with "2.5" gives "+2.5%".
        Text(
            "${if (ui.priceChangePositive) "+" else "-"}${ui.priceChangeDisplay}%",
            modifier = Modifier.padding(start = 8.dp),
            color = if (ui.priceChangePositive) DashboardTheme.moneyGreen else DashboardTheme.moneyRed,
            fontSize = 12.sp,
        )
    }
    // PriceLine itself handles lists with fewer than two points by showing a message.
    if (ui.priceLoading) Spinner() else PriceLine(ui.pricePoints)
    // The Trade button is always enabled and names the selected price tab.
    ActionButton("Trade ${ui.priceTab.name}", enabled = true, onClick = onTrade)
    // The profile spinner appears above the trending list, and the list is still drawn from
    // whatever trendingTokens holds.
    if (ui.profileLoading) Spinner()
    ui.trendingTokens.forEach { token ->
        Row(Modifier.fillMaxWidth()) {
            // The name falls back from symbol to name to a dash. A missing price reads "--", and a
            // missing 24h change counts as 0, so it shows green.
            Text(token.symbol ?: token.name ?: "—", Modifier.weight(1f), color = DashboardTheme.textPrimary, fontSize = 13.sp)
            Text(
                token.currentPrice?.let { "$${NumberFormat.separator(it, 4)}" } ?: "--",
                color = DashboardTheme.textPrimary,
                fontSize = 13.sp,
            )
            val change = token.priceChange24h ?: 0.0
            Text(
                "${NumberFormat.separator(change)}%",
                modifier = Modifier.padding(start = 8.dp),
                color = if (change >= 0) DashboardTheme.moneyGreen else DashboardTheme.moneyRed,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun PnlTrackerTab(
    ui: FinancialUiState,
    onPnlPeriodChange: (PnLPeriodTab) -> Unit,
    onPnlCategorySelect: (String) -> Unit,
) {
    ChoiceRow(PnLPeriodTab.entries, ui.pnlPeriod, onPnlPeriodChange) { it.label }
    // The PnL total and percentage stay visible while loading; only the donut and the lists wait.
    Text("${pnlPeriodLabel(ui.pnlPeriod)} PnL", color = DashboardTheme.textMuted, fontSize = 12.sp)
    Row(verticalAlignment = Alignment.CenterVertically) {
        val color = if (ui.trackerPnlPositive) DashboardTheme.moneyGreen else DashboardTheme.moneyRed
        Text(ui.trackerPnl, color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(ui.trackerPnlPct, modifier = Modifier.padding(start = 8.dp), color = color, fontSize = 12.sp)
    }
    if (ui.pnlTrackerLoading) {
        Spinner()
        return
    }
    // The donut thickens the slice matching highlightedCategoryId, while the list tints the row
    // matching selectedCategoryId. These are separate fields, so the ring and the list can mark
    // different slices.
    Donut(buildDonutSliceLayouts(ui.pnlSlices, minPercentage = PNL_DONUT_MIN_PERCENTAGE), ui.highlightedCategoryId)
    ui.pnlSlices.forEach { slice ->
        val selected = slice.id == ui.selectedCategoryId
        // Tapping a row reports its slice id through onPnlCategorySelect.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(if (selected) Color.White.copy(alpha = 0.08f) else Color.Transparent)
                .clickable { onPnlCategorySelect(slice.id) }
                .padding(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(slice.color))
            Text(slice.name, Modifier.weight(1f).padding(start = 8.dp), color = DashboardTheme.textPrimary, fontSize = 13.sp)
            // The colour follows the sign of pnl, and zero counts as a gain.
            Text(
                "${formatSignedUsd(slice.pnl)} (${formatSignedPct(slice.pnlPercentage)})",
                color = if (slice.pnl >= 0) DashboardTheme.moneyGreen else DashboardTheme.moneyRed,
                fontSize = 12.sp,
            )
        }
    }
    // Token rows are drawn straight from pnlTokenRows, indented 16dp. The screen itself does no
    // filtering by category.
    ui.pnlTokenRows.forEach { row ->
        Row(Modifier.fillMaxWidth().padding(start = 16.dp)) {
            Text(row.symbol, Modifier.weight(1f), color = DashboardTheme.textSecondary, fontSize = 12.sp)
            Text(
                formatSignedUsd(row.pnl),
                color = if (row.pnl >= 0) DashboardTheme.moneyGreen else DashboardTheme.moneyRed,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun Donut(layouts: List<DonutSliceLayout>, highlightedId: String?) {
    // Empty layouts draw nothing, and no canvas space is taken.
    if (layouts.isEmpty()) return
    Canvas(Modifier.fillMaxWidth().height(140.dp)) {
        // The diameter is 24px less than the smaller side, which leaves 12px on each side for the
        // stroke once the ring is centred.
        val diameter = size.minDimension - 24f
        val topLeft = Offset((size.width - diameter) / 2f, (size.height - diameter) / 2f)
        // -90 degrees starts at 12 o'clock, and each arc begins where the last one ended, sweeping
        // clockwise. Sweeps of 270 and 90 cover -90 to 180, then 180 to 270. The highlighted slice
        // uses a 28px stroke instead of 20px.
        var start = -90f
        layouts.forEach { layout ->
            val width = if (layout.slice.id == highlightedId) 28f else 20f
            drawArc(layout.slice.color, start, layout.sweepDegrees, false, topLeft, Size(diameter, diameter), style = Stroke(width))
            start += layout.sweepDegrees
        }
    }
}

@Composable
private fun PriceLine(points: List<PricePoint>) {
    // A line needs two points, so shorter lists show a message instead of the chart and its end
    // labels.
    if (points.size < 2) {
        Text("No price data", color = DashboardTheme.textMuted, fontSize = 12.sp)
        return
    }
    val min = points.minOf { it.price }
    // A flat series has zero range. In that case 1.0 replaces it to avoid dividing by zero, and
    // every point then sits on the bottom edge.
    val range = (points.maxOf { it.price } - min).takeIf { it > 0 } ?: 1.0
    Canvas(Modifier.fillMaxWidth().height(120.dp)) {
        // Points are spaced evenly, so the first lands at x 0 and the last at the full width. y is
        // flipped because canvas y grows downward: for prices 10, 15 and 20, min 10 and range 10
        // put 15 at half height and 20 at the top.
        val step = size.width / (points.size - 1)
        points.zipWithNext().forEachIndexed { i, (a, b) ->
            drawLine(
                DashboardTheme.accentStrong,
                Offset(i * step, (size.height * (1 - (a.price - min) / range)).toFloat()),
                Offset((i + 1) * step, (size.height * (1 - (b.price - min) / range)).toFloat()),
                strokeWidth = 3f,
            )
        }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(points.first().label, color = DashboardTheme.textMuted, fontSize = 10.sp)
        Text(points.last().label, color = DashboardTheme.textMuted, fontSize = 10.sp)
    }
}

@Composable
private fun EarningsBars(ui: FinancialUiState) {
    // Bars scale against the largest value. When that is zero or negative, 1.0 is used instead, so
    // nothing divides by zero.
    val max = ui.earningsValues.maxOrNull()?.takeIf { it > 0 } ?: 1.0
    Row(Modifier.fillMaxWidth().height(120.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Bottom) {
        ui.earningsValues.forEachIndexed { i, value ->
            val isToday = ui.earningsHasTodayPoint && i == ui.earningsValues.lastIndex
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                if (isToday) Text(NumberFormat.separator(value, 4), color = DashboardTheme.moneyGreen, fontSize = 9.sp)
                // Height is 80dp times value over max, with a floor of 1dp so zero or negative
                // values still leave a sliver. With max 4 and value 1, the bar is 20dp.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height((80 * (value / max)).coerceAtLeast(1.0).dp)
                        .background(
                            if (isToday && ui.earningsBlinkVisible) DashboardTheme.moneyGreen else DashboardTheme.accentStrong,
                        ),
                )
                // A missing label falls back to empty text, so a label list shorter than the
                // values does not throw.
                Text(ui.earningsLabels.getOrElse(i) { "" }, color = DashboardTheme.textMuted, fontSize = 9.sp)
            }
        }
    }
}

/**
 * Generic chip row used for every tab and period choice. Selection is found by equality with
 * selected, and each tap passes the item to onSelect.
 */
@Composable
private fun <T> ChoiceRow(items: List<T>, selected: T, onSelect: (T) -> Unit, label: (T) -> String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { item ->
            Text(
                label(item),
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (item == selected) Color.White.copy(alpha = 0.15f) else Color.Transparent)
                    .clickable { onSelect(item) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = if (item == selected) DashboardTheme.textPrimary else DashboardTheme.textMuted,
                fontSize = 13.sp,
            )
        }
    }
}

@Composable
private fun ActionButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (enabled) Color.White else Color.White.copy(alpha = 0.3f))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 12.dp),
        color = Color.Black,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun Spinner() {
    CircularProgressIndicator(Modifier.size(24.dp), color = DashboardTheme.accentStrong)
}

/**
 * Capitalises an enum name for display, so ASSETS becomes "Assets".
 */
private fun Enum<*>.title(): String = name.lowercase().replaceFirstChar { it.uppercase() }
