/*
 * Maps a trading agent id to its deposit/withdraw backend route. TradingAgent and MossTradingAgent
 * are checked by name before the official list, so any other unlisted id resolves to RELAY_CUSTOM.
 */
package com.dormevia.app.core.fundstransfer

import java.util.Locale

/** Deposit / withdraw backend path for a trading agent. */
enum class TradingAgentDepositRoute {
    LEGACY_TRADE,

    MOSS_TRADE,

    RELAY_OFFICIAL,

    RELAY_CUSTOM,
    ;

    /**
     * True only for the two legacy routes, the same set that
     * FundsTransferConfig.usesLegacyTradingPanels accepts.
     */
    val usesStrategyOnDeposit: Boolean
        get() = this == LEGACY_TRADE || this == MOSS_TRADE

    companion object {
        private fun norm(agentId: String): String = agentId.trim().lowercase(Locale.ROOT)

        fun resolve(agentId: String): TradingAgentDepositRoute {
            val id = norm(agentId)
            return when {
                id == norm("TradingAgent") -> LEGACY_TRADE
                id == norm("MossTradingAgent") -> MOSS_TRADE
                FundsTransferConfig.isOfficialTradingAgent(agentId) -> RELAY_OFFICIAL
                else -> RELAY_CUSTOM
            }
        }
    }
}
