/*
 * Stateless helpers for the agent chat screen. They parse trading-portfolio amounts from strings,
 * format dollar figures, wallet labels and elapsed time, build the Markdown intro texts, and
 * decide per message whether assistant meta and feedback appear. Every portfolio amount passes
 * through parseTradeUsd first, so missing or unparsable values become 0.0 before any arithmetic or
 * formatting.
 */
package com.dormevia.app.feature.agentchat

import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.util.NumberFormat
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object AgentChatPcLogic {

    /**
     * Null, non-numeric text and parsed NaN or Infinity all become 0.0. For example, "12.5" gives
     * 12.5 and "abc" gives 0.0.
     */
    fun parseTradeUsd(value: String?): Double =
        value?.toDoubleOrNull()?.takeIf { it.isFinite() } ?: 0.0

    fun tradePortfolioHasBalance(data: TradingAgentFundingApi.PortfolioData?): Boolean {
        if (data == null) return false
        // A portfolio has a balance when deposits, value or profit differs from zero by more than
        // 1e-9, so a loss such as profit "-3" counts, while three missing fields give false.
        if (abs(parseTradeUsd(data.totalDepositedUsd)) > 1e-9) return true
        if (abs(parseTradeUsd(data.totalValueUsd)) > 1e-9) return true
        return abs(parseTradeUsd(data.profitUsd)) > 1e-9
    }

    fun formatTradeCurrency(amount: Double): String {
        // Amounts below 100 keep two decimals and amounts from 100 up keep none, so 99.5 keeps its
        // cents and 150.4 shows no fraction. Negative amounts always take the two-decimal branch.
        val decimals = if (amount >= 100) 0 else 2
        return "$${NumberFormat.separator(amount, decimals)}"
    }

    fun formatWalletUsd(amount: Double): String {
        val decimals = if (amount >= 100) 1 else 2
        return "$${NumberFormat.separator(amount, decimals)}"
    }

    fun shortWallet(address: String): String {
        // Only addresses longer than seven characters are shortened, to the first four, three dots
        // and the last three, so "abcdefghij" becomes "abcd...hij".
        return if (address.length > 7) {
            "${address.take(4)}...${address.takeLast(3)}"
        } else {
            address
        }
    }

    fun buildNoPortfolioBalanceLine(address: String, walletUsd: Double): String {
        val short = shortWallet(address)
        val balance = formatWalletUsd(walletUsd)
        return buildString {
            append("**Your wallet (")
            append(short)
            append(") currently have ")
            append(balance)
            append(" available.**\n\n")
            append("**Let's get started! How much would you like to deposit?**")
        }
    }

    fun buildLegacyPortfolioIntro(
        agentName: String,
        data: TradingAgentFundingApi.PortfolioData
    ): String {
        // The legacy intro takes current value as the invested amount, while the custom intro uses
        // total deposits. For example, value 200 and profit 25 give a 12.5% return rate, and a
        // zero or negative base gives 0.0%.
        val invested = parseTradeUsd(data.totalValueUsd)
        val totalEarnings = parseTradeUsd(data.profitUsd)
        val returnRate = if (invested > 0) totalEarnings / invested * 100 else 0.0
        val earningsSign = if (totalEarnings >= 0) "+" else "-"
        val earningsText = "$earningsSign${formatTradeCurrency(abs(totalEarnings))}"

        return """
            Welcome back! 👋

            I'm your $agentName 🧙‍♂️

            Let's review how your investment is doing.

            **Invested Amount: ${formatTradeCurrency(invested)}**

            **Cumulative Earnings: $earningsText**

            **Return Rate: ${String.format("%.1f", returnRate)}%**

            Great, it looks solid! What would you like to do next?
        """.trimIndent()
    }

    fun buildCustomPortfolioIntro(
        agentName: String,
        data: TradingAgentFundingApi.PortfolioData
    ): String {
        val invested = parseTradeUsd(data.totalDepositedUsd)
        val totalEarnings = parseTradeUsd(data.profitUsd)
        val returnRate = if (invested > 0) totalEarnings / invested * 100 else 0.0
        val earningsSign = if (totalEarnings >= 0) "+" else "-"
        val earningsText = "$earningsSign${formatTradeCurrency(abs(totalEarnings))}"

        return """
            Welcome back! 👋

            I'm your $agentName 💰

            Let's review how your investment is doing.

            **Invested Amount: ${formatTradeCurrency(invested)}**

            **Cumulative Earnings: $earningsText**

            **Return Rate: ${String.format("%.1f", returnRate)}%**

            Great, it looks solid! What would you like to do next?
        """.trimIndent()
    }

    fun formatRelativeTime(timestampMs: Long): String {
        // Elapsed minutes are truncated and clamped at zero, so a timestamp in the future reads as
        // less than a minute ago.
        val minutes = TimeUnit.MILLISECONDS
            .toMinutes(System.currentTimeMillis() - timestampMs)
            .coerceAtLeast(0)
        return when {
            minutes < 1 -> "less than a minute ago"
            minutes == 1L -> "1 minute ago"
            minutes < 60 -> "$minutes minutes ago"
            else -> {
                // Hours are truncated and there is no larger unit, so 150 minutes gives "2 hours
                // ago" and two days gives "48 hours ago".
                val hours = minutes / 60
                if (hours == 1L) "1 hour ago" else "$hours hours ago"
            }
        }
    }

    fun shouldHideAssistantMeta(
        message: AgentChatMessage,
        agentId: String
    ): Boolean {
        // Meta is hidden for this agent id, for flagged or suppressed messages, and for trade-like
        // agents unless showAssistantFeedback is set. Role and welcome status are not checked
        // here.
        if (agentId.equals("USDTYieldMaximizerAgent", ignoreCase = true)) return true
        if (message.flags?.hasAny == true) return true
        if (message.suppressAssistantFeedback) return true
        return FundsTransferConfig.isTradeLikeAgent(agentId) && !message.showAssistantFeedback
    }

    fun shouldShowAssistantFeedback(
        message: AgentChatMessage,
        agentId: String
    ): Boolean {
        if (message.role != "assistant") return false
        if (message.isWelcomeMessage) return false
        if (message.suppressAssistantFeedback) return false
        if (agentId.equals("USDTYieldMaximizerAgent", ignoreCase = true)) return false
        if (message.flags?.hasAny == true) return false
        // Trade-like agents show feedback only when the message opts in, while other agents show
        // it on every remaining assistant message.
        return if (FundsTransferConfig.isTradeLikeAgent(agentId)) {
            message.showAssistantFeedback
        } else {
            true
        }
    }

    const val INTRO_DELAY_MS = 1000L
    const val TRADING_INIT_STAGE_MS = 520L
}
