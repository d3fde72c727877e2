/*
 * Holds a fixed catalogue of subscription payment chains and, for each chain ID, the token
 * contracts with their decimals. The tokens and token functions build TokenOption values from that
 * table on every call.
 */
package com.dormevia.app.core.payment

object AgentSubscriptionConfig {
    const val DEFAULT_CHAIN_ID = 56
    const val DEFAULT_TOKEN_KEY = "usdt"

    data class ChainOption(
        val chainId: Int,
        val name: String,
        val tokenKeys: List<String>,
    )

    data class TokenOption(
        val key: String,
        val symbol: String,
        val label: String,
        val address: String,
        val decimals: Int,
    )

    private val chains = listOf(
        ChainOption(56, "BNB Chain", listOf("usdt", "usdc")),
        ChainOption(42161, "Arbitrum", listOf("usdt", "usdc")),
        ChainOption(1, "Ethereum", listOf("usdt", "usdc")),
    )

    /**
     * Maps each chain ID to token keys, and each key to a pair of contract address and decimals.
     * Decimals differ by chain, for example 18 on chain 56 but 6 on chains 42161 and 1.
     */
    private val addresses: Map<Int, Map<String, Pair<String, Int>>> = mapOf(
        56 to mapOf(
            "usdt" to ("0x55d398326f99059ff775485246999027b3197955" to 18),
            "usdc" to ("0x8ac76a51cc950d9822d68b83fe1ad97b32cd580d" to 18),
        ),
        42161 to mapOf(
            "usdt" to ("0xfd086bc7cd5c481dcc9c85ebe478a1c0b69fcbb9" to 6),
            "usdc" to ("0xFF970A61A04b1cA14834A43f5dE4533eBDDB5CC8" to 6),
        ),
        1 to mapOf(
            "usdt" to ("0xdac17f958d2ee523a2206206994597c13d831ec7" to 6),
            "usdc" to ("0xa0b86991c6218b36c1d19d4a2e9eb0ce3606eb48" to 6),
        ),
    )

    fun getChains(): List<ChainOption> = chains

    /**
     * Keeps the map's insertion order, and an unknown chainId yields an empty list. Symbol and
     * label are both the uppercased key, so "usdt" becomes "USDT".
     */
    fun tokens(chainId: Int): List<TokenOption> = addresses[chainId].orEmpty().map { (key, value) ->
        TokenOption(
            key = key,
            symbol = key.uppercase(),
            label = key.uppercase(),
            address = value.first,
            decimals = value.second,
        )
    }

    fun token(chainId: Int, key: String): TokenOption? = tokens(chainId).firstOrNull { it.key == key }

}
