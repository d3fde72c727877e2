/*
 * Holds the opening bot message for each listed agent and looks it up by agent id. The text is
 * fixed in an immutable map that is built when the object is first used. introMessage is the only
 * way in, and it normalizes the id before the lookup.
 */
package com.dormevia.app.core.agents

/**
 * First bot bubble text for listed agents, keyed by normalized agent id.
 */
object AgentIntroMessages {

    /**
     * introMessage normalizes the incoming id with AgentRepository.normalizeKey before reading
     * this map, so a key only matches if it equals the normalized form of the agent id it is meant
     * for. Several agents share the same text under separate keys, such as the three commodity
     * desk spellings, so that each id form finds a message. Multi-line values are raw strings
     * passed through trimIndent, which removes the common leading indentation and the blank first
     * and last lines, so the bubble text starts flush left. If the same key were ever listed
     * twice, mapOf would keep only the later value.
     */
    private val byAgentId: Map<String, String> = mapOf(
        "tradingagent" to """
            Hi there👋
            I'm your Strategy Trader 🧙‍♂️
            I will buy and sell tokens for you, while balancing growth and risk for you.
        """.trimIndent(),
        "mosstradingagent" to """
            Hi there👋
            I'm your Moss Trading Agent 🧙‍♂️
            I listen to Moss X-Signal alerts in real time and execute on-chain trades for you on BNB Smart Chain — no manual clicks, no missed opportunities.
        """.trimIndent(),
        "hf-scalper" to """
            Hi there👋
            I'm your Scalp Trader 🧙‍♂️
            I hunt oversold bounces on the 5-minute chart and flip them in minutes. Tightest stops here, never overnight.
        """.trimIndent(),
        "mean-revert-aggro" to """
            Hi there👋
            I'm your Dip Trader 🧙‍♂️
            I step in only when price snaps far from its average, then ride the bounce back and scale out fast. No falling knives.
        """.trimIndent(),
        "momentum-burst" to """
            Hi there👋
            I'm your Breakout Trader 🧙‍♂️
            I wait for price, volume, and momentum to all line up, then ride the breakout with a trailing stop. Closed out by day's end.
        """.trimIndent(),
        "news-reactive" to """
            Hi there👋
            I'm your Catalyst Trader 🧙‍♂️
            I sit quiet until a real catalyst lands—breaking news, whale buys, stablecoin inflows—then trade the reaction. No catalyst, no trade.
        """.trimIndent(),
        "usdtyieldmaximizeragent" to """
            Hi there👋
            I'm your USDT Staking Agent 🧙‍♂️
            I will identify the highest yield opportunities for you, scanning over 80 blockchains with its protocols and Defi platforms everyday. I'll help you move and stake your stablecoins, too.
        """.trimIndent(),
        "dailyoutlookagent" to "Hi there, I am your Daily Outlook assistant. How can I help you today?",
        "defiyieldmaximizeragent" to """
            Hi there👋
            I'm your USDC Staking Agent 🧙‍♂️
            I will identify the highest yield opportunities for you, scanning over 80 blockchains with its protocols and Defi platforms everyday. I'll help you move and stake your stablecoins, too.
        """.trimIndent(),
        "liquidstakingoptimizeragent" to """
            Hi there👋
            I'm your Liquid Staking Agent 🧙‍♂️
            I will help you stake your ETH and find the best liquid staking opportunities across Lido, Rocket Pool, and Frax Finance. Let me analyze your wallet and recommend the optimal staking strategy for you.
        """.trimIndent(),
        "gasoptimizeragent" to "I monitor network congestion to help you execute transactions at the lowest possible cost. Do you need a current gas forecast?",
        "smartmoneytrackeragent" to "I monitor whale wallets and top-tier traders to spot accumulation before the crowd. Which token or wallet address should I investigate?",
        "restakingoptimizeragent" to "I navigate the LRT landscape to help you layer yields and farm points efficiently. Let's optimize your restaking strategy.",
        "narrativealphaagent" to "I scan social sentiment and news to catch the next sector rotation early. Let's identify the trending narrative before it goes mainstream.",
        "perpstraderagent" to "I automate your leverage trading, managing entries, exits, and liquidation risks 24/7. What are your targets and stop-loss parameters?",
        "multichainbridgeagent" to "I calculate the cheapest and fastest routes to move assets across chains. Tell me what you hold and where it needs to go.",
        "tokenlaunchanalystagent" to "I analyze fresh token pairs for locked liquidity, taxes, and rug risks. Paste a contract address (CA) and I'll tell you if it's safe to snipe.",
        "liquiditymanageragent" to "I help you rebalance your concentrated liquidity positions to maximize fees and minimize impermanent loss. Which pool are we managing?",
        "lenderrateoptimizeragent" to "I track real-time lending rates across protocols like Aave, Morpho, and Compound. Let's find the highest yield for your idle capital right now.",
        "crosschainportfolioagent" to "I aggregate your entire net worth across every chain into a single view. Connect your wallets, and I'll show you exactly where your assets are.",
        "securityguardianagent" to "I audit contracts and simulate transactions to protect you from drains and honeypots. Before you sign anything, let me verify it's safe.",
        "commoditydeskagent" to "Hi there, I am your Commodity Desk assistant. How can I help you today?",
        "commoditydesk" to "Hi there, I am your Commodity Desk assistant. How can I help you today?",
        "commodity-desk" to "Hi there, I am your Commodity Desk assistant. How can I help you today?",
    )

    /**
     * Returns null when the normalized id has no entry here, leaving any fallback text to the
     * caller. Example: an id whose normalized form is "gasoptimizeragent" gets the one-line gas
     * forecast text, while an unlisted id gets null.
     */
    fun introMessage(agentId: String): String? =
        byAgentId[AgentRepository.normalizeKey(agentId)]
}
