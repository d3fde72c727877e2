/*
 * Holds fixed on-chain parameters for the USDC yield agents: per-chain vault and token addresses,
 * token decimals, and an earnings endpoint builder. USDCChain takes its staking contract from
 * FluidChain's deposit vault on ARB and ETH and from VENUS_USDC_BSC on BSC, so editing either
 * source also changes USDCChain.
 */
package com.dormevia.app.core.fundstransfer

object DeFiContractConfig {
    const val VENUS_USDC_BSC = "0xecA88125a5ADbe82614ffC12D0DB554E2e2867C8"
    const val VENUS_DECIMALS = 18

    /** Fluid Lend vaults per chain. */
    enum class FluidChain(val id: String, val chainId: Int, val fluidVault: String) {
        ARB("arb", 42161, "0x1A996cb54bb95462040408C06122D45D6Cdb6096"),
        ETH("eth", 1, "0x9Fb7b4477576Fe5B32be4C1843aFB1e55F251B33");

        /** Deposit vault, the same address on every chain. */
        val fluidDepositVault: String = "0x1A996cb54bb95462040408C06122D45D6Cdb6096"
        val decimals: Int = 6

        /**
         * Puts chainId and fluidVault, not fluidDepositVault, into the request path along with the
         * user address.
         */
        fun earningsUrl(address: String): String =
            "https://api.fluid.instadapp.io/$chainId/users/$address/positions/$fluidVault/earnings"
    }

    enum class USDCChain(
        val id: String,
        val chainId: Int,
        val chainName: String,
        val usdcContract: String,
        val decimals: Int,
        val platform: String,
        val stakingContract: String,
    ) {
        ARB("arb", 42161, "arbitrum", "0xaf88d065e77c8cc2239327c5edb3a432268e5831", 6, "Fluid", FluidChain.ARB.fluidDepositVault),
        ETH("eth", 1, "ethereum", "0xA0b86991c6218b36c1d19D4a2e9Eb0cE3606eB48", 6, "Fluid", FluidChain.ETH.fluidDepositVault),
        /**
         * BSC USDC uses 18 decimals, so one token is 10^18 base units here but 10^6 on ARB or ETH.
         */
        BSC("bsc", 56, "bsc", "0x8AC76a51cc950d9822D68b83fE1Ad97B32Cd580d", 18, "Venus", VENUS_USDC_BSC);

        companion object {
            val all: List<USDCChain> = entries
        }
    }
}
