/*
 * Turns a wallet PnL response into chart and list data for the financial screen: category slices
 * colored by gain or loss, per-token asset rows, per-token PnL rows for one category, and donut
 * sweep angles. Asset rows can be reshaped into slices by buildAllocationSlicesFromRows, so both
 * category and asset donuts feed the same buildDonutSliceLayouts step. Missing balances, prices
 * and PnL values count as zero throughout. The private lookup helpers and the palette are shared
 * by the row and slice builders.
 */
package com.dormevia.app.feature.financial

import androidx.compose.ui.graphics.Color
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.util.NumberFormat
import kotlin.math.abs
import kotlin.math.min

internal const val ALLOCATION_DONUT_MIN_SWEEP_DEGREES = 54f
internal const val PNL_DONUT_MIN_PERCENTAGE = 10.0

internal fun buildCategorySlices(pnl: WalletApi.WalletProfilePnl?): List<PnLCategorySlice> {
    val categories = pnl?.categories ?: return emptyList()
    val ordered = listOf(
        "blueChips" to ("Blue Chips" to categories.blueChips),
        "midCaps" to ("Mid Caps" to categories.midCaps),
        "stablecoins" to ("Stablecoins" to categories.stablecoins),
        "other" to ("Other" to categories.other)
    )
    // A category yields a slice only when it has tokens; its totalValue is the sum of balance
    // times price, so a category whose tokens all lack prices still appears with totalValue 0.
    val raw = ordered.mapNotNull { (id, labelCat) ->
        val (label, category) = labelCat
        val tokens = category?.tokens.orEmpty()
        if (tokens.isEmpty()) return@mapNotNull null
        val totalValue = tokens.sumOf { (it.totalBalance ?: 0.0) * (it.priceToday ?: 0.0) }
        val pnlValue = category?.pnl ?: 0.0
        val pct = category?.pnlPercentage ?: 0.0
        PnLCategorySlice(
            id = id,
            name = label,
            pnl = pnlValue,
            pnlPercentage = pct,
            totalValue = totalValue,
            color = categoryColor(pnlValue, ordered.map { it.second.second?.pnl ?: 0.0 })
        )
    }
    // The scale comes from the slices that survived, floored at 1.0 so the division in
    // categoryColor stays finite. Example: PnLs 50 and -200 give maxAbs 200, so the 50 slice has
    // intensity 0.25.
    val maxAbs = raw.maxOfOrNull { abs(it.pnl) }?.coerceAtLeast(1.0) ?: 1.0
    return raw.map {
        it.copy(color = categoryColor(it.pnl, maxAbs))
    }
}

internal fun buildAssetTokenRows(
    pnl: WalletApi.WalletProfilePnl?,
    agentUsd: Double,
    total: Double
): List<AssetTokenRow> {
    // A non-positive total returns nothing, which keeps the percentage division below from
    // dividing by zero or a negative.
    if (total <= 0) return emptyList()
    val categories = pnl?.categories ?: return emptyList()
    // Tokens from all four categories are merged, so a symbol held in two categories yields two
    // rows with the same id.
    val tokenRows = listOf(
        categories.blueChips,
        categories.midCaps,
        categories.stablecoins,
        categories.other
    ).mapNotNull { it?.tokens }
        .flatten()
        .mapNotNull { token ->
            val symbol = (token.symbol ?: token.name ?: "—").uppercase()
            val tokenCount = token.totalBalance ?: 0.0
            val usdValue = tokenCount * (token.priceToday ?: 0.0)
            // Tokens worth nothing are dropped before ranking.
            if (usdValue <= 0.0) return@mapNotNull null
            AssetTokenRow(
                id = symbol,
                symbol = symbol,
                percentage = usdValue / total * 100.0,
                balance = tokenCount,
                usdValue = usdValue,
                color = tokenAccentColor(symbol),
                aprLabel = tokenAprLabel(symbol),
                iconAsset = tokenIconAsset(symbol)
            )
        }
        .sortedByDescending { it.usdValue }
        .mapIndexed { index, row ->
            row.copy(color = assetTokenPalette[index % assetTokenPalette.size])
        }
    // The agent row keeps its fixed color and joins after the token rows were colored by rank, so
    // after the re-sort the palette order can skip a position.
    return if (agentUsd > 0.0) {
        (tokenRows + AssetTokenRow(
            id = "agent-allocations",
            symbol = "AGENT ALLOCATIONS",
            percentage = agentUsd / total * 100.0,
            balance = 0.0,
            usdValue = agentUsd,
            color = Color(0xFFAF9CFD),
            iconAsset = "v4/icon_AgentAllocations"
        )).sortedByDescending { it.usdValue }
    } else {
        tokenRows
    }
}

internal fun buildAllocationSlicesFromRows(rows: List<AssetTokenRow>): List<PnLCategorySlice> {
    return rows.map { row ->
        PnLCategorySlice(
            id = row.id,
            name = row.symbol,
            pnl = 0.0,
            pnlPercentage = 0.0,
            totalValue = row.usdValue,
            color = row.color
        )
    }
}

internal fun buildPnLTokenRows(
    pnl: WalletApi.WalletProfilePnl?,
    categoryId: String?
): List<PnLTokenRow> {
    // A blank or unrecognised category id yields an empty list rather than an error.
    if (categoryId.isNullOrBlank()) return emptyList()
    val categories = pnl?.categories ?: return emptyList()
    val category = when (categoryId) {
        "blueChips" -> categories.blueChips
        "midCaps" -> categories.midCaps
        "stablecoins" -> categories.stablecoins
        "other" -> categories.other
        else -> null
    } ?: return emptyList()
    return category.tokens.orEmpty().map { token ->
        val symbol = (token.symbol ?: token.name ?: "—").uppercase()
        PnLTokenRow(
            id = symbol,
            symbol = symbol,
            pnl = token.pnl ?: 0.0,
            iconAsset = tokenIconAsset(symbol)
        )
    }
}

internal fun buildDonutSliceLayouts(
    slices: List<PnLCategorySlice>,
    minSweepDegrees: Float? = null,
    minPercentage: Double? = null
): List<DonutSliceLayout> {
    val visible = slices.filter { it.totalValue > 0.0 }
    if (visible.isEmpty()) return emptyList()
    // Percentage mode: floor each share, then rescale. Example with values 95 and 5 and a floor of
    // 10: shares 95 and 10 sum to 105, scaling gives 90.48 and 9.52, so sweeps are 325.7 and 34.3
    // degrees; a floored slice can end below the floor after scaling.
    if (minPercentage != null) {
        val total = visible.sumOf { it.totalValue }
        // Every slice gets at least minPercentage; rescale if that pushes the sum past 100%.
        val percentages = visible.map { slice ->
            val raw = if (total > 0.0) {
                (slice.totalValue / total) * 100.0
            } else {
                minPercentage
            }
            raw.coerceAtLeast(minPercentage)
        }
        val scaledPercentages = if (percentages.sum() > 100.0) {
            val factor = 100.0 / percentages.sum()
            percentages.map { it * factor }
        } else {
            percentages
        }
        return visible.mapIndexed { index, slice ->
            DonutSliceLayout(
                slice = slice,
                sweepDegrees = ((scaledPercentages[index] / 100.0) * 360.0).toFloat()
            )
        }
    }
    // Degree mode, used when minPercentage is null, with an 8 degree floor by default.
    val minSweep = minSweepDegrees ?: 8f
    // Example with values 990 and 10 and a 54 degree floor: raw sweeps 356.4 and 3.6 become 356.4
    // and 54, sum 410.4, normalized to 312.6 and 47.4 degrees.
    val total = visible.sumOf { it.totalValue }.coerceAtLeast(1.0)
    val rawSweeps = visible.map { slice ->
        val raw = ((slice.totalValue / total) * 360.0).toFloat()
        raw.coerceAtLeast(minSweep)
    }
    val rawSum = rawSweeps.sum().coerceAtLeast(1f)
    val normalizedSweeps = rawSweeps.map { it / rawSum * 360f }
    return visible.mapIndexed { index, slice ->
        DonutSliceLayout(slice = slice, sweepDegrees = normalizedSweeps[index])
    }
}

internal fun formatSignedUsd(value: Double): String {
    // Zero counts as positive and is shown with a plus sign.
    val sign = if (value >= 0) "+" else "-"
    // The sign comes before the dollar sign, and the magnitude is formatted with one decimal place
    // argument.
    return "$sign$${NumberFormat.separator(abs(value), 1)}"
}

internal fun formatSignedPct(value: Double): String {
    val sign = if (value >= 0) "+" else "-"
    return "$sign${NumberFormat.separator(abs(value), 2)}%"
}

internal fun pnlPeriodLabel(period: PnLPeriodTab): String = when (period) {
    PnLPeriodTab.DAYS -> "Today's"
    PnLPeriodTab.WEEK -> "Week's"
    PnLPeriodTab.MONTH -> "Month's"
    PnLPeriodTab.YEAR -> "Year's"
}

/**
 * Two symbols map to fixed assets; every other symbol is lowercased under the icon/ prefix.
 */
private fun tokenIconAsset(symbol: String): String = when {
    symbol.uppercase() == "BLUAI" -> "v4/bluai_bsc"
    symbol.uppercase() == "AGENT ALLOCATIONS" -> "v4/icon_AgentAllocations"
    else -> "icon/${symbol.lowercase()}"
}

/**
 * In buildAssetTokenRows this accent is replaced by the rank palette once rows are sorted.
 */
private fun tokenAccentColor(symbol: String): Color = when (symbol.uppercase()) {
    "BNB" -> Color(0xFF00FF94)
    "ETH" -> Color(0xFF00FF94)
    "USDC" -> Color(0xFF00A4FF)
    "USDT" -> Color(0xFFAF9CFD)
    "BLUAI" -> Color(0xFF00A4FF)
    else -> Color.White
}

private fun tokenAprLabel(symbol: String): String? = when (symbol.uppercase()) {
    "USDT" -> "APR 7%"
    "USDC" -> "APR 5.5%"
    "ETH" -> "APR 3%"
    else -> null
}

/**
 * Takes the scale from the whole list, floored at 1.0, then defers to the Double overload.
 */
private fun categoryColor(pnl: Double, values: List<Double>): Color {
    val maxAbs = values.maxOfOrNull { abs(it) }?.coerceAtLeast(1.0) ?: 1.0
    return categoryColor(pnl, maxAbs)
}

private fun categoryColor(pnl: Double, maxAbs: Double): Color {
    // Zero PnL gets a fixed gray regardless of scale.
    if (pnl == 0.0) return Color(0xFF9098A0)
    // Intensity is clamped to 1.0, so each channel offset stays within 30 or 50. Example: a gain
    // at intensity 0.25 gives red 0.480, green 0.869, blue 0.702.
    val intensity = min(abs(pnl) / maxAbs, 1.0)
    return if (pnl > 0) {
        val r = ((130 - (intensity * 30)) / 255).toFloat()
        val g = ((229 - (intensity * 30)) / 255).toFloat()
        val b = ((184 - (intensity * 20)) / 255).toFloat()
        Color(r, g, b)
    } else {
        val r = ((255 - (intensity * 30)) / 255).toFloat()
        val g = ((107 - (intensity * 50)) / 255).toFloat()
        val b = ((107 - (intensity * 50)) / 255).toFloat()
        Color(r, g, b)
    }
}

/**
 * Rows take colors by rank modulo the seven entries, so the eighth row reuses the first color.
 */
private val assetTokenPalette = listOf(
    Color(0xFFAF9CFD),
    Color(0xFF00A4FF),
    Color(0xFF00FF94),
    Color(0xFFFFB800),
    Color(0xFFFF499D),
    Color(0xFFEDF54E),
    Color(0xFFFF4952)
)
