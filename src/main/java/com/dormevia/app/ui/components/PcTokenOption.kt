/*
 * Pairs a deposit token with a balance and a USD value.
 */
package com.dormevia.app.ui.components

import com.dormevia.app.core.fundstransfer.TradingAgentDepositToken

data class PcTokenOption(
    val token: TradingAgentDepositToken,
    val balance: Double,
    val usdValue: Double
)
