package com.dormevia.app.core.wallet

/**
 * JSON-RPC endpoints for each supported EVM chain.
 * url format: direct JSON-RPC HTTPS endpoint.
 */
object EVMRPCConfig {
    // Private RPC endpoints (mainnets only)
    const val MAINNET = "https://ethereum-mainnet.rpc.example/YOUR_RPC_TOKEN/"
    const val OPTIMISM = "https://optimism-mainnet.rpc.example/YOUR_RPC_TOKEN/"
    const val BSC = "https://bsc-mainnet.rpc.example/YOUR_RPC_TOKEN/"
    const val BASE = "https://base-mainnet.rpc.example/YOUR_RPC_TOKEN/"
    const val ARBITRUM = "https://arbitrum-mainnet.rpc.example/YOUR_RPC_TOKEN/"

    /**
     * Keys are EIP-155 chain ids. Any id not listed returns null, so callers need a path for
     * unsupported networks.
     */
    fun urlFor(chainId: Int): String? {
        return when (chainId) {
            1 -> MAINNET           // Ethereum
            56 -> BSC              // BSC
            42161 -> ARBITRUM      // Arbitrum One
            10 -> OPTIMISM         // Optimism
            8453 -> BASE           // Base
            else -> null
        }
    }
}
