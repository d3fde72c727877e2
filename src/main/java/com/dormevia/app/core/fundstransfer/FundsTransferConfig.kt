/*
 * Classifies agent ids for the funds-transfer screens: which agents get trading funding, virtual
 * USDT portfolios, relay or legacy deposit panels, chart colors, display info and staking tokens.
 * Most checks trim and root-locale lowercase both sides, so " TradingAgent " and "tradingagent"
 * match the same entry. Panel decisions call TradingAgentDepositRoute.resolve, which calls
 * isOfficialTradingAgent back here, so the official list drives both files.
 */
package com.dormevia.app.core.fundstransfer

import com.dormevia.app.core.agents.ListedAgents
import java.util.Locale

object FundsTransferConfig {
    val agentIds: List<String> = listOf(
        "USDTYieldMaximizerAgent",
        "DeFiYieldMaximizerAgent",
        "TradingAgent",
        "hf-scalper",
        "mean-revert-aggro",
        "momentum-burst",
        "news-reactive",
    )

    const val DEFAULT_TRADING_AGENT_ID = "TradingAgent"

    /** Legacy trading agent. */
    private val legacyTradingAgentIds: List<String> = listOf("TradingAgent")

    /** Relay-backed official agents. */
    private val officialTradingAgentIds: List<String> = listOf(
        "hf-scalper",
        "mean-revert-aggro",
        "momentum-burst",
        "news-reactive",
    )

    /** Agents with a virtual USDT portfolio. */
    val virtualTradePortfolioAgentIds: List<String> = (listOf(
        "TradingAgent",
        "MossTradingAgent",
    ) + officialTradingAgentIds)

    /** Agents that never show Staking/Trading Funds. */
    private val agentsWithoutTradingFunding: List<String> = listOf("PerpsTraderAgent")

    /** Normalizes an agent id for case-insensitive comparison. */
    private fun norm(agentId: String): String = agentId.trim().lowercase(Locale.ROOT)

    /**
     * The getter rebuilds the list on every read: the legacy id followed by the four official ids,
     * five entries in total.
     */
    val tradingAllocationAgentIds: List<String>
        get() = legacyTradingAgentIds + officialTradingAgentIds

    fun supportsTradingFunding(agentId: String): Boolean =
        agentsWithoutTradingFunding.none { norm(it) == norm(agentId) }

    /** Header chart row: Staking + Trading Funds. */
    fun showsHeaderFunding(agentId: String): Boolean {
        // Traced: "MossTradingAgent" resolves to MOSS_TRADE and returns true, "TradingAgent"
        // resolves to LEGACY_TRADE and returns false, "hf-scalper" falls through to
        // usesRelayTradingPanels and returns true, and "PerpsTraderAgent" stops at the funding
        // check.
        val id = norm(agentId)
        if (!supportsTradingFunding(agentId)) return false
        if (usesLegacyTradingPanels(agentId)) {
            return id == "mosstradingagent"
        }
        return usesRelayTradingPanels(agentId)
    }

    fun isLegacyTradingAgent(agentId: String): Boolean =
        legacyTradingAgentIds.any { norm(it) == norm(agentId) }

    fun isOfficialTradingAgent(agentId: String): Boolean =
        officialTradingAgentIds.any { norm(it) == norm(agentId) }

    /**
     * Trade-like means official, legacy, or MossTradingAgent, which is in neither private list but
     * still counts here.
     */
    fun isTradeLikeAgent(agentId: String): Boolean =
        isTradingFundTransferAgent(agentId) ||
            norm(agentId) == "mosstradingagent"

    fun isTradingFundTransferAgent(agentId: String): Boolean =
        isOfficialTradingAgent(agentId) || isLegacyTradingAgent(agentId)

    /**
     * Alias of supportsVirtualTradePortfolio; both read the six ids in
     * virtualTradePortfolioAgentIds.
     */
    fun supportsVirtualUSDT(agentId: String): Boolean = supportsVirtualTradePortfolio(agentId)

    fun supportsVirtualTradePortfolio(agentId: String): Boolean =
        virtualTradePortfolioAgentIds.any { norm(it) == norm(agentId) }

    /** Agents that use relay deposit/withdraw (official + custom). */
    fun usesRelayTradingPanels(agentId: String): Boolean {
        if (!supportsTradingFunding(agentId)) return false
        // An id that is neither trade-like nor official returns false before the route is
        // consulted, so an unlisted id never reaches the when below.
        if (!isTradeLikeAgent(agentId) && !isOfficialTradingAgent(agentId)) return false
        return when (TradingAgentDepositRoute.resolve(agentId)) {
            TradingAgentDepositRoute.RELAY_OFFICIAL,
            TradingAgentDepositRoute.RELAY_CUSTOM,
            -> true
            else -> false
        }
    }

    /** Legacy strategy deposit path. */
    fun usesLegacyTradingPanels(agentId: String): Boolean = TradingAgentDepositRoute.resolve(agentId).let {
        it == TradingAgentDepositRoute.LEGACY_TRADE || it == TradingAgentDepositRoute.MOSS_TRADE
    }

    /**
     * Unknown ids get 0xFFFFFFFF; liquidstakingoptimizeragent has a color even though it is not in
     * agentIds.
     */
    fun allocationColor(agentId: String): Long = when (agentId.trim().lowercase()) {
        "usdtyieldmaximizeragent" -> 0xFFA94EFA
        "defiyieldmaximizeragent" -> 0xFF00A4FF
        "tradingagent" -> 0xFFFFE066
        "hf-scalper" -> 0xFF3DFFDC
        "mean-revert-aggro" -> 0xFFFF8C42
        "momentum-burst" -> 0xFF7CFF6B
        "news-reactive" -> 0xFFFFB4E6
        "liquidstakingoptimizeragent" -> 0xFFAF9CFD
        else -> 0xFFFFFFFF
    }

    /**
     * Returns the listed display name and icon path. An unlisted id yields the raw id, and a
     * listed id with no icon still gets common/default_avatar.
     */
    fun agentInfo(agentId: String): Pair<String, String> =
        ListedAgents.entry(agentId)?.let { it.name to (ListedAgents.icon(agentId) ?: "common/default_avatar") }
            ?: (agentId to "common/default_avatar")

    /** Staking token of a yield agent, or null. */
    fun stakingToken(agentId: String): String? = when (agentId.trim().lowercase()) {
        "USDTYieldMaximizerAgent".lowercase() -> "USDT"
        "DeFiYieldMaximizerAgent".lowercase() -> "USDC"
        else -> null
    }

    /**
     * Anything other than USDC, such as "dai", maps to the USDT yield agent, so unknown tokens
     * never fail.
     */
    fun agentIdForToken(token: String): String = when (token.uppercase()) {
        "USDC" -> "DeFiYieldMaximizerAgent"
        else -> "USDTYieldMaximizerAgent"
    }

    enum class TradingToken { ONCHAIN_USDT, VIRTUAL_USDT }
}
