/*
 * Decides which action panels a chat message should show by scanning the user's text for keywords
 * and picking a panel family from the resolved agent id. flags() turns the keyword hits into one
 * Flags value. The rollup properties on Flags then let callers ask whether any DeFi, trading or
 * other panel applies.
 */
package com.dormevia.app.core.agents

import com.dormevia.app.core.fundstransfer.FundsTransferConfig

/** Derived UI rows for a chat message (derived from [userInput] and [agentId]). */
object ChatMessageFlags {

    /**
     * Every field defaults to false, so Flags() means no panels, and each branch of flags() sets
     * only the fields that family uses.
     */
    data class Flags(
        val showDeposit: Boolean = false,
        val showWithdraw: Boolean = false,
        val showClaim: Boolean = false,
        val showStaking: Boolean = false,
        val showTradingDeposit: Boolean = false,
        val showTradingWithdraw: Boolean = false,
        val showTradingPortfolioActions: Boolean = false,
        val showTradingReturningWelcome: Boolean = false,
        val showTradingStrategyAdjust: Boolean = false,
        val showCustomTradingDeposit: Boolean = false,
        val showCustomTradingWithdraw: Boolean = false
    ) {
        val hasDeFiPanels: Boolean
            get() = showDeposit || showWithdraw || showClaim || showStaking

        val hasTradingPanels: Boolean
            get() = showTradingDeposit || showTradingWithdraw ||
                showTradingPortfolioActions || showTradingReturningWelcome ||
                showTradingStrategyAdjust || showCustomTradingDeposit || showCustomTradingWithdraw

        /**
         * True when any of the eleven show flags is set, since the two rollups between them cover
         * every field.
         */
        val hasAny: Boolean get() = hasDeFiPanels || hasTradingPanels
    }

    /**
     * Matching is by substring, so words like "unclaimed" also count as claim. For example, "Stake
     * 5" with defiyieldmaximizeragent gives showDeposit only, while the same text with
     * usdtyieldmaximizeragent gives showStaking instead.
     */
    fun flags(userInput: String, agentId: String): Flags {
        // Trimming and lowercasing make " Withdraw" match the lowercase keywords.
        val q = userInput.trim().lowercase()
        // The lookup below uses the id returned by SavvyAgent, not the raw agentId.
        val mastra = SavvyAgent.resolveMastraId(agentId)

        val wantsWithdraw = q.contains("withdraw") ||
            q.contains("withdrawal") ||
            q.contains("redeem")
        val wantsClaim = q.contains("claim")
        // Deposit words and staking words both feed the same deposit-style panel in every branch.
        val wantsDeposit = q.contains("deposit") ||
            q.contains("depositing") ||
            q.contains("deposited")
        val wantsStaking = q.contains("stake") ||
            q.contains("staking") ||
            q.contains("staked")

        // Agent ids are matched case-insensitively
        return when (mastra.lowercase()) {
            "defiyieldmaximizeragent" -> Flags(
                showDeposit = wantsDeposit || wantsStaking,
                showWithdraw = wantsWithdraw,
                showClaim = wantsClaim
            )
            "usdtyieldmaximizeragent" -> Flags(
                showStaking = wantsDeposit || wantsStaking,
                showWithdraw = wantsWithdraw,
                showClaim = wantsClaim
            )
            "liquidstakingoptimizeragent" -> Flags(
                showStaking = wantsDeposit || wantsStaking,
                showWithdraw = wantsWithdraw || wantsClaim
            )
            else -> when {
                // The legacy check runs before the relay check, so an id that passes both gets the
                // legacy panels.
                FundsTransferConfig.usesLegacyTradingPanels(mastra) -> Flags(
                    showTradingDeposit = wantsDeposit || wantsStaking,
                    showTradingWithdraw = wantsWithdraw,
                    showTradingStrategyAdjust = q.contains("strategy") ||
                        q.contains("adjust")
                )
                FundsTransferConfig.usesRelayTradingPanels(mastra) -> Flags(
                    showCustomTradingDeposit = wantsDeposit || wantsStaking,
                    showCustomTradingWithdraw = wantsWithdraw
                )
                else -> Flags()
            }
        }
    }
}
