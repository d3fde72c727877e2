/*
 * Holds the screen state for withdrawing funds from a trading agent, with defaults for an empty,
 * idle form. balanceFor picks which stored balance applies to a token. headerPortfolioLabel builds
 * the header text from the portfolio and deposited totals, depending on the route resolved for
 * agentId.
 */
package com.dormevia.app.feature.fundstransfer

import com.dormevia.app.core.fundstransfer.TradingAgentDepositRoute
import com.dormevia.app.core.fundstransfer.TradingAgentDepositToken
import com.dormevia.app.core.util.NumberFormat

data class TradingAgentWithdrawUiState(
    val agentId: String = "TradingAgent",
    val agentName: String = "Trading Agent",
    val useRelayStyle: Boolean = false,
    val selectedToken: TradingAgentDepositToken = TradingAgentDepositToken.ON_CHAIN_BSC,
    val availableTokens: List<TradingAgentDepositToken> = listOf(TradingAgentDepositToken.ON_CHAIN_BSC),
    val onChainBalance: Double = 0.0,
    val virtualBalance: Double = 0.0,
    val activeBalance: Double = 0.0,
    val portfolioUsd: Double = 0.0,
    val depositedUsd: Double = 0.0,
    val amount: String = "",
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val didSucceed: Boolean = false,
    val message: String? = null,
    val error: String? = null,
) {
    /**
     * Only VIRTUAL_USDT maps to virtualBalance; every other token, including the default
     * ON_CHAIN_BSC, uses onChainBalance.
     */
    fun balanceFor(token: TradingAgentDepositToken): Double =
        if (token == TradingAgentDepositToken.VIRTUAL_USDT) virtualBalance else onChainBalance

    // The deposited amount is only shown for agents routed through MOSS_TRADE.
    val headerPortfolioLabel: String
        get() {
            // The doubled dollar sign in the template emits a literal dollar sign before the
            // formatted value.
            val portfolio = "Portfolio: $${NumberFormat.separator(portfolioUsd, 0)}"
            return if (TradingAgentDepositRoute.resolve(agentId) == TradingAgentDepositRoute.MOSS_TRADE) {
                "$portfolio · Deposited: $${NumberFormat.separator(depositedUsd, 0)}"
            } else {
                // Every route other than MOSS_TRADE gets only the portfolio part.
                portfolio
            }
        }
}
