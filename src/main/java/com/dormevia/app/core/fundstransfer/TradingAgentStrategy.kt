/*
 * Converts API strategy strings to enum values and supplies a fallback APY range for each
 * strategy.
 */
package com.dormevia.app.core.fundstransfer

/**
 * Trading strategy.
 */
enum class TradingAgentStrategy(val apiValue: String, val label: String) {
    CONSERVATIVE("conservative", "Conservative"),
    BALANCED("balanced", "Balanced"),
    AGGRESSIVE("aggressive", "Aggressive"),
    ;

    companion object {
        /**
         * The match ignores case. Null or unrecognized values, e.g. "moderate", resolve to
         * BALANCED, whose fallbackApy entry is 5.0 to 10.0.
         */
        fun fromApi(value: String?): TradingAgentStrategy = when (value?.lowercase()) {
            "conservative" -> CONSERVATIVE
            "aggressive" -> AGGRESSIVE
            else -> BALANCED
        }

        /** Fallback APY range per strategy. */
        val fallbackApy: Map<TradingAgentStrategy, Pair<Double, Double>> = mapOf(
            CONSERVATIVE to (2.0 to 4.0),
            BALANCED to (5.0 to 10.0),
            AGGRESSIVE to (10.0 to 20.0),
        )
    }
}
