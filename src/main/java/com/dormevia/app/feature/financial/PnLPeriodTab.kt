/*
 * Pairs each P&L period with its API period code and display label.
 */
package com.dormevia.app.feature.financial

enum class PnLPeriodTab(val apiPeriod: String, val label: String) {
    DAYS("1d", "Days"),
    WEEK("7d", "Week"),
    MONTH("30d", "Month"),
    YEAR("1y", "Year"),
}
