/*
 * Holds the immutable state of the trading-agent deposit screen and derives its display labels.
 * Balances and portfolio values are kept per token kind, and the getters choose the pair that
 * matches selectedToken. Switching tokens therefore only needs a copy with a new token. The amount
 * is kept as raw text and parsed again in each label getter, with a fallback when it is not a
 * number.
 */
package com.dormevia.app.feature.fundstransfer

import com.dormevia.app.core.fundstransfer.TradingAgentDepositRoute
import com.dormevia.app.core.fundstransfer.TradingAgentDepositToken
import com.dormevia.app.core.fundstransfer.TradingAgentStrategy
import com.dormevia.app.core.util.NumberFormat

data class TradingAgentDepositUiState(
    val agentId: String = "TradingAgent",
    val agentName: String = "Trading Agent",
    val useRelayOnly: Boolean = false,
    val selectedToken: TradingAgentDepositToken = TradingAgentDepositToken.ON_CHAIN_BSC,
    val availableTokens: List<TradingAgentDepositToken> = listOf(TradingAgentDepositToken.ON_CHAIN_BSC),
    val usdtBalance: Double = 0.0,
    val virtualBalance: Double = 0.0,
    val onChainPortfolioUsd: Double = 0.0,
    val virtualPortfolioUsd: Double = 0.0,
    val portfolioUsd: Double = 0.0,
    val depositedUsd: Double = 0.0,
    val investmentAddress: String? = null,
    val amount: String = "",
    val selectedStrategy: TradingAgentStrategy = TradingAgentStrategy.BALANCED,
    val strategyApyLabel: String = "5 - 10%",
    val strategyApy: Map<TradingAgentStrategy, Pair<Double, Double>> =
        TradingAgentStrategy.fallbackApy,
    val lockStrategy: Boolean = false,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val didSucceed: Boolean = false,
    val message: String? = null,
    val error: String? = null,
) {
    /**
     * Only VIRTUAL_USDT reads virtualBalance; every other token, including the ON_CHAIN_BSC
     * default, uses usdtBalance.
     */
    val activeBalance: Double
        get() = if (selectedToken == TradingAgentDepositToken.VIRTUAL_USDT) {
            virtualBalance
        } else {
            usdtBalance
        }

    /**
     * Uses the same token split as activeBalance, so the balance and the portfolio figure always
     * describe the same token kind.
     */
    val activePortfolioUsd: Double
        get() = if (selectedToken == TradingAgentDepositToken.VIRTUAL_USDT) {
            virtualPortfolioUsd
        } else {
            onChainPortfolioUsd
        }

    /** Show the strategy picker only when the route uses a strategy on deposit and it isn't locked. */
    val showsStrategyPicker: Boolean
        get() = TradingAgentDepositRoute.resolve(agentId).usesStrategyOnDeposit && !lockStrategy

    /**
     * While isLoading is true, a placeholder replaces the figure so no value is shown mid-load.
     */
    val headerPortfolioLabel: String
        get() = if (isLoading) "Loading…" else "Portfolio: $${NumberFormat.separator(activePortfolioUsd, 2)}"

    val potentialTransferAmountLabel: String
        get() {
            // Empty or non-numeric text counts as 0.0, so a blank field still yields a label.
            val entered = amount.toDoubleOrNull() ?: 0.0
            return "$${NumberFormat.separator(entered, 0)}"
        }

    val potentialYearlyReturnLabel: String
        get() {
            // An empty, non-numeric, zero or negative amount becomes 100, so the label still shows
            // an example return.
            val baseAmount = amount.toDoubleOrNull()?.takeIf { it > 0 } ?: 100.0
            // A strategy missing from the map falls back to 5–10%; for example, amount "2000" at
            // (5, 10) gives minReturn 100 and maxReturn 200.
            val (minApy, maxApy) = strategyApy[selectedStrategy] ?: (5.0 to 10.0)
            val minReturn = baseAmount * minApy / 100.0
            val maxReturn = baseAmount * maxApy / 100.0
            return "$${NumberFormat.separator(minReturn, 0)} - $${NumberFormat.separator(maxReturn, 0)}"
        }
}
