/*
 * Pairs an invested USD amount and a chosen strategy with a map of per-strategy APY ranges, and
 * turns those ranges into display labels.
 */
package com.dormevia.app.core.fundstransfer

/**
 * Invested amount and chosen trading strategy, with the APY range known for each strategy.
 */
data class TradingStrategyPortfolio(
    val investedUsd: Double = 0.0,
    val strategy: TradingAgentStrategy = TradingAgentStrategy.BALANCED,
    val strategyApy: Map<TradingAgentStrategy, Pair<Double, Double>> = TradingAgentStrategy.fallbackApy
) {
    /**
     * The range comes from this instance's map first, then TradingAgentStrategy.fallbackApy, then
     * a hard-coded 5 to 10.
     */
    fun apyRange(strategy: TradingAgentStrategy): Pair<Double, Double> =
        strategyApy[strategy] ?: TradingAgentStrategy.fallbackApy[strategy] ?: (5.0 to 10.0)

    fun apyLabel(strategy: TradingAgentStrategy): String {
        val (min, max) = apyRange(strategy)
        // With AGGRESSIVE at (12.0, 25.0), the label is "12%+"; with (12.0, 18.0), it is "12 -
        // 18%"; toInt truncates, so 5.9 shows as 5.
        return if (strategy == TradingAgentStrategy.AGGRESSIVE && min >= 10.0 && max >= 20.0) {
            "${min.toInt()}%+"
        } else {
            "${min.toInt()} - ${max.toInt()}%"
        }
    }
}
