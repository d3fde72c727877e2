/*
 * Enumerates three tab values, whose ordinals follow declaration order: ASSETS 0, MARKET 1, TRADES
 * 2.
 */
package com.dormevia.app.feature.financial

enum class FinancialProfileTab {
    ASSETS,
    MARKET,
    TRADES,
}
