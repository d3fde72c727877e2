package com.dormevia.app.core.fundstransfer

/** On-chain BSC USDT vs virtual USDT. */
enum class TradingAgentDepositToken(val label: String) {
    /**
     * The label is separate display text, so renaming a constant leaves it unchanged.
     */
    ON_CHAIN_BSC("USDT · BSC"),
    VIRTUAL_USDT("USDT · Virtual"),
}
