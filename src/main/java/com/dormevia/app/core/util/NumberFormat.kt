package com.dormevia.app.core.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object NumberFormat {

    fun separator(value: Double, decimals: Int = 2): String {
        // Zero or negative decimals give a whole-number pattern. US symbols keep comma grouping on
        // any device locale.
        val pattern = if (decimals <= 0) "#,##0" else "#,##0." + "0".repeat(decimals)
        return DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).format(value)
    }

    /**
     * Cut, not rounded, to [decimals] places and written with '.', so an amount filled in from a
     * balance never exceeds it and parses back. For example, 1.23456 at 2 gives "1.23".
     */
    fun roundedDown(value: Double, decimals: Int): String =
        BigDecimal.valueOf(value).setScale(decimals, RoundingMode.DOWN).toPlainString()

    /**
     * Values below 1, including negatives, get four decimals.
     */
    fun compact(value: Double): String = when {
        value >= 1_000_000_000 -> "${separator(value / 1_000_000_000, 1)}B"
        value >= 1_000_000 -> "${separator(value / 1_000_000, 1)}M"
        value >= 1_000 -> "${separator(value / 1_000, 1)}K"
        else -> separator(value, if (value >= 1) 2 else 4)
    }
}
