/*
 * Holds a fixed in-memory catalog of chat agents, each with a display name, an icon path and an
 * optional subtitle and description, and resolves agent ids to those entries. Every lookup passes
 * the incoming id through AgentRepository.normalizeKey and matches it against keys built the same
 * way when the object initializes. If that fails, the lookup tries a small alias table, then two
 * commodity-desk checks on the id and on the display name. The icon and card text come from the
 * resolved entry, while intro messages are delegated to AgentIntroMessages. Nothing here changes
 * after initialization.
 */
package com.dormevia.app.core.agents

/** Local catalog of listed chat agents. */
object ListedAgents {
    /**
     * A catalog row; subName and description may be null, and cardDescription chooses between them
     * for card text.
     */
    data class Entry(
        val agentId: String,
        val name: String,
        val icon: String,
        val subName: String? = null,
        val description: String? = null,
    )

    /**
     * Only reachable through byId, so agents are found by normalized id rather than by position.
     * Each agentId should normalize to a distinct key, or one entry hides another in byId.
     */
    private val catalog: List<Entry> = listOf(
        Entry(
            agentId = "TradingAgent",
            name = "Strategy Trader",
            icon = "v3/aichat/icon_stablecoin_yield.png",
            subName = "Portfolio growth & risk",
            description = "Grow your portfolio on BSC with managed risk.",
        ),
        Entry(
            agentId = "MossTradingAgent",
            name = "Moss Trading Agent",
            icon = "v3/aichat/icon_agent_moss.png",
            subName = "X-Signal Driven Trading",
            description = "Auto-trade BSC on real-time trade signals.",
        ),
        Entry(
            agentId = "hf-scalper",
            name = "Scalp Trader",
            icon = "v3/aichat/icon_agent_hf_scalper.png",
            subName = "High-Frequency Scalping",
            description = "Fast 5-minute crypto scalps—in and out in minutes.",
        ),
        Entry(
            agentId = "mean-revert-aggro",
            name = "Dip Trader",
            icon = "v3/aichat/icon_agent_mean_revert.png",
            subName = "Aggressive Mean Reversion",
            description = "Buys extreme crypto dips for the bounce.",
        ),
        Entry(
            agentId = "momentum-burst",
            name = "Breakout Trader",
            icon = "v3/aichat/icon_agent_momentum_burst.png",
            subName = "Momentum Breakout Trading",
            description = "Rides volume breakouts on trending crypto.",
        ),
        Entry(
            agentId = "news-reactive",
            name = "Catalyst Trader",
            icon = "v3/aichat/icon_agent_news_reactive.png",
            subName = "News-Driven Reactive Trading",
            description = "Trades only when news or whale flows hit.",
        ),
        Entry(
            agentId = "USDTYieldMaximizerAgent",
            name = "USDT Staking Agent",
            icon = "v3/aichat/icon_agent_usdt1.png",
            subName = "Execution Stablecoin Staking",
            description = "Scans over 80 chains to stake your USDT for the highest yield everyday",
        ),
        Entry(
            agentId = "DailyOutlookAgent",
            name = "Daily Outlook",
            icon = "v3/aichat/dailyoutlook.png",
            subName = "Daily Outlook",
            description = "Daily financial outlook and analysis",
        ),
        Entry(
            agentId = "DeFiYieldMaximizerAgent",
            name = "USDC Staking Agent",
            icon = "v3/aichat/icon_agent_usdc1.png",
            subName = "Execution Stablecoin Staking",
            description = "Scans over 80 chains to stake your USDC for the highest yield everyday",
        ),
        Entry(
            agentId = "LiquidStakingOptimizerAgent",
            name = "ETH Staking Agent",
            icon = "v3/aichat/icon_agent_eth1.png",
            subName = "Execution Liquid Staking",
            description = "Moves your ETH into the best staking opportunities across multiple DeFi protocols",
        ),
        Entry(
            agentId = "GasOptimizerAgent",
            name = "Gas Optimizer Agent",
            icon = "v3/aichat/icon_agent_GasOptimizer.png",
            subName = "Gas Optimizer",
            description = "Predicts low-traffic windows to execute transactions at minimum cost.",
        ),
        Entry(
            agentId = "SmartMoneyTrackerAgent",
            name = "Smart Money Tracker",
            icon = "v3/aichat/icon_agent_SmartMoneyTracker.png",
            subName = "Track Smart Money",
            description = "Monitors whale wallets and profitable traders to identify trends.",
        ),
        Entry(
            agentId = "RestakingOptimizerAgent",
            name = "Restaking Optimizer",
            icon = "v3/aichat/icon_agent_RestakingOptimizer.png",
            subName = "Optimize Restaking",
            description = "Strategies for EigenLayer and LRTs to compound staking yields.",
        ),
        Entry(
            agentId = "NarrativeAlphaAgent",
            name = "Narrative Alpha",
            icon = "v3/aichat/icon_agent_NarrativeAlpha.png",
            subName = "Narrative Analysis",
            description = "Scans social sentiment and news to predict the next market sector rotation.",
        ),
        Entry(
            agentId = "PerpsTraderAgent",
            name = "Perps Trader",
            icon = "v3/aichat/icon_agent_PerpsTrader.png",
            subName = "Perpetuals Trading",
            description = "Executes perpetual futures strategies with dynamic risk controls.",
        ),
        Entry(
            agentId = "MultichainBridgeAgent",
            name = "Multichain Bridge",
            icon = "v3/aichat/icon_agent_Multichain_Bridge.png",
            subName = "Cross-Chain Bridge",
            description = "Routes assets across chains with optimal fees and speed.",
        ),
        Entry(
            agentId = "TokenLaunchAnalystAgent",
            name = "Token Launch Analyst",
            icon = "v3/aichat/icon_agent_TokenLaunchAnalyst.png",
            subName = "Token Launch Analysis",
            description = "Analyzes new token launches for risk and opportunity.",
        ),
        Entry(
            agentId = "LiquidityManagerAgent",
            name = "Liquidity Manager",
            icon = "v3/aichat/icon_agent_LiquidityManager.png",
            subName = "Manage Liquidity",
            description = "Optimizes LP positions across DEX pools.",
        ),
        Entry(
            agentId = "LenderRateOptimizerAgent",
            name = "Lender Rate Optimizer",
            icon = "v3/aichat/icon_agent_LenderRateOptimizer.png",
            subName = "Optimize Lending Rates",
            description = "Finds the best lending rates across DeFi protocols.",
        ),
        Entry(
            agentId = "CrossChainPortfolioAgent",
            name = "Cross-Chain Portfolio",
            icon = "v3/aichat/icon_agent_CrossChainPortfolio.png",
            subName = "Multi-Chain Portfolio",
            description = "Manages diversified portfolios across multiple blockchains.",
        ),
        Entry(
            agentId = "SecurityGuardianAgent",
            name = "Security Guardian",
            icon = "v3/aichat/icon_agent_SecurityGuardian.png",
            subName = "Security Analysis",
            description = "Audits contracts and flags suspicious activity in your wallet.",
        ),
        Entry(
            agentId = "CommodityDeskAgent",
            name = "Commodity Desk",
            icon = "v3/aichat/commodity_desk.png",
            subName = "Commodity Markets",
            description = "Commodity markets research and analysis.",
        ),
    )

    /**
     * Declared after catalog because object properties initialize in declaration order. If two ids
     * normalize to the same key, associateBy keeps the later entry and the earlier one can no
     * longer be found.
     */
    private val byId: Map<String, Entry> =
        catalog.associateBy { AgentRepository.normalizeKey(it.agentId) }

    /**
     * Both sides are normalized so they compare directly with lookup keys. Each value must be a
     * key present in byId, or the alias step finds nothing and lookup falls through to the later
     * checks.
     */
    private val aliases: Map<String, String> = mapOf(
        AgentRepository.normalizeKey("CommodityDesk") to
            AgentRepository.normalizeKey("CommodityDeskAgent"),
        AgentRepository.normalizeKey("commodity-desk") to
            AgentRepository.normalizeKey("CommodityDeskAgent"),
    )

    /**
     * Returns the first match from the following steps in this order: an exact normalized id, an
     * alias, a normalized id containing "commodity", then a display name naming the commodity
     * desk. Returns null when none of these match. For example, entry("unknown", "  Commodity Desk
     * Pro ") trims and lowercases the name to "commodity desk pro", which contains "commodity
     * desk", so it returns the Commodity Desk entry, provided the normalized "unknown" matches
     * nothing earlier.
     */
    fun entry(agentId: String, agentName: String? = null): Entry? {
        val key = AgentRepository.normalizeKey(agentId)
        // A direct catalog hit wins first, so the alias and substring rules never redirect an id
        // that is already listed.
        byId[key]?.let { return it }
        // If the alias target is missing from byId, this step yields nothing and lookup continues
        // instead of returning null.
        aliases[key]?.let { canonical -> byId[canonical]?.let { return it } }
        // This is a broad substring check: any normalized id containing "commodity" resolves to
        // Commodity Desk, whatever else it contains.
        if (key.contains("commodity")) {
            return byId[AgentRepository.normalizeKey("CommodityDeskAgent")]
        }
        // The name is only trimmed and lowercased, not passed through normalizeKey. A null name
        // becomes empty and matches neither test, and "Commodity  Desk" with two spaces also fails
        // both.
        val nameKey = agentName?.trim()?.lowercase().orEmpty()
        // The first test accepts any name containing "commodity desk", such as "my commodity
        // desk". The second accepts only the exact joined spelling "commoditydesk".
        if (nameKey.contains("commodity desk") || nameKey == "commoditydesk") {
            return byId[AgentRepository.normalizeKey("CommodityDeskAgent")]
        }
        return null
    }

    /**
     * Yields the entry's icon path as stored, relative and unresolved, or null when entry finds no
     * match.
     */
    fun icon(agentId: String, agentName: String? = null): String? =
        entry(agentId, agentName)?.icon

    /**
     * Does not consult the catalog, so an id with no catalog entry can still get a message. The id
     * is passed through unnormalized.
     */
    fun introMessage(agentId: String): String? =
        AgentIntroMessages.introMessage(agentId)

    /**
     * Prefers a non-blank description, otherwise a non-blank subName, otherwise null. For example,
     * description "  " with subName "Daily Outlook" gives "Daily Outlook", and both blank gives
     * null.
     */
    fun cardDescription(entry: Entry): String? {
        val desc = entry.description?.takeIf { it.isNotBlank() }
        if (desc != null) return desc
        return entry.subName?.takeIf { it.isNotBlank() }
    }
}
