/*
 * Groups an agent's invested amount and PnL as preformatted strings plus a flag.
 */
package com.dormevia.app.ui.components

private data class MyAgentFinancials(
    val invested: String,
    val pnl: String,
    val pnlPct: String,
    val hasPnl: Boolean
)
