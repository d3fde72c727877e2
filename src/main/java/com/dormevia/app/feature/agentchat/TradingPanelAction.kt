/*
 * Defines a fixed set of three choices: deposit, withdraw or adjust strategy.
 */
package com.dormevia.app.feature.agentchat

enum class TradingPanelAction {
    DEPOSIT,
    WITHDRAW,
    ADJUST_STRATEGY,
}
