/*
 * Holds the USDT deposit limits and each supported chain's contract data. Each Chain entry derives
 * its numeric chain id, investment manager address, USDT token address, token decimals and display
 * label from getters that switch on the entry itself. Nothing here is mutable or shared beyond
 * these constants.
 */
package com.dormevia.app.core.fundstransfer

/**
 * Blockchain constants for USDT deposits.
 */
object USDTStakingContractConfig {

    /**
     * This is the lower bound of the per-deposit range whose upper end is MAX_AMOUNT.
     */
    const val MIN_AMOUNT = 10.0
    /** Maximum single-transaction deposit (USD). */
    const val MAX_AMOUNT = 1000.0

    /** Typical approve allowance users grant (USD). */
    const val PRE_APPROVE_AMOUNT = 10_000.0

    /** Supported deposit chains. USDT only. */
    enum class Chain(val id: String) {
        ETHEREUM("ethereum"),
        ARBITRUM("arbitrum"),
        BSC("bsc"),
        OPTIMISM("optimism"),
        BASE("base");

        /**
         * Each getter's when has no else branch, so adding a Chain entry fails to compile until
         * every getter covers it.
         */
        val chainId: Int
            get() = when (this) {
                ETHEREUM -> 1
                ARBITRUM -> 42161
                BSC -> 56
                OPTIMISM -> 10
                BASE -> 8453
            }

        val investmentManager: String
            get() = when (this) {
                ETHEREUM -> "0xdC2aeeC9360c48e42c9464f72B6e7aC8ec3401a7"
                ARBITRUM -> "0x7D7725C5f31D918A52bD621bd6772431Ebdee841"
                BSC -> "0xE61c16B4046876ab0D8Cf060741Fb4e214a2774F"
                // OPTIMISM and BASE share a single investment manager address.
                OPTIMISM, BASE -> "0x2337D626C557760cFaEE5ee4ecAAd68455597437"
            }

        val usdtToken: String
            get() = when (this) {
                ETHEREUM -> "0xdAC17F958D2ee523a2206206994597C13D831ec7"
                ARBITRUM -> "0xFd086bC7CD5C481DCC9C85ebE478A1C0b69FCbb9"
                BSC -> "0x55d398326f99059fF775485246999027B3197955"
                OPTIMISM -> "0x94b008aA00579c1307B0EF2c499aD98a8ce58e58"
                BASE -> "0xfde4C96c8593536E31F229EA8f37b2ADa2699bb2"
            }

        /**
         * Amounts must be scaled per chain: 10 USDT is 10 × 10^6 base units on Ethereum but 10 ×
         * 10^18 on BSC.
         */
        val decimals: Int get() = if (this == BSC) 18 else 6

        val label: String
            get() = when (this) {
                ETHEREUM -> "Ethereum"
                ARBITRUM -> "Arbitrum"
                BSC -> "BSC"
                OPTIMISM -> "Optimism"
                BASE -> "Base"
            }

        companion object {
            /**
             * This list keeps the enum's declaration order, so ETHEREUM comes first.
             */
            val all: List<Chain> = entries
        }
    }
}
