/*
 * Decides which inline funding, staking, claim and portfolio panels to draw under an agent chat
 * message, based on the message's flags and the resolved agent id. AgentChatInlinePanels resolves
 * the agent id once through SavvyAgent.resolveMastraId, then checks each flag in a fixed order, so
 * several panels can stack in one column. Trading deposit and withdraw panels are drawn whatever
 * the agent, while staking, claim, deposit and withdraw panels appear only when the resolved id
 * matches one of the named agents. The two private panels hold no state and only forward button
 * taps through the callbacks they are given.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dormevia.app.core.agents.ChatMessageFlags
import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.feature.fundstransfer.TradingAgentDepositPanel
import com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawPanel
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.PrivateKeyResolver

/** Renders inline funds panels from [ChatMessageFlags] — only panels the message requested. */
@Composable
fun AgentChatInlinePanels(
    flags: ChatMessageFlags.Flags,
    agentId: String,
    agentName: String,
    walletAddress: String?,
    token: String?,
    pkResolver: PrivateKeyResolver,
    investments: List<InvestmentApi.InvestmentRecordWithChain> = emptyList(),
    investmentRefreshSeq: Int = 0,
    onTradingNavigate: ((TradingPanelAction) -> Unit)? = null,
    /** Called after a trading / funding transaction succeeds. */
    onFundingSuccess: ((txHash: String) -> Unit)? = null,
    /** Requests a fresh investment list. */
    onInvestmentRecordsRefresh: (() -> Unit)? = null
) {
    // Returning before the Column is built means a message with no flags adds no empty padded
    // container to the chat.
    if (!flags.hasAny) return
    // Only the staking, claim, deposit and withdraw branches match against this resolved id,
    // always ignoring case; the trading panels and supportsStrategyAdjust work from the raw
    // agentId.
    val masterId = SavvyAgent.resolveMastraId(agentId)

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.padding(top = 4.dp)
    ) {
        // The plain and custom flags are checked independently, so if both are set two deposit
        // panels stack, differing only in useRelayOnly.
        if (flags.showTradingDeposit) {
            TradingAgentDepositPanel(
                agentId = agentId,
                agentName = agentName,
                walletAddress = walletAddress,
                token = token,
                useRelayOnly = false,
                pkResolver = pkResolver,
                onSuccess = onFundingSuccess
            )
        }
        if (flags.showCustomTradingDeposit) {
            TradingAgentDepositPanel(
                agentId = agentId,
                agentName = agentName,
                walletAddress = walletAddress,
                token = token,
                useRelayOnly = true,
                pkResolver = pkResolver,
                onSuccess = onFundingSuccess
            )
        }
        // Unlike the deposit panels, the withdraw panels receive no pkResolver; the two variants
        // differ only in useRelayStyle.
        if (flags.showTradingWithdraw) {
            TradingAgentWithdrawPanel(
                agentId = agentId,
                agentName = agentName,
                walletAddress = walletAddress,
                token = token,
                useRelayStyle = false,
                onSuccess = onFundingSuccess
            )
        }
        if (flags.showCustomTradingWithdraw) {
            TradingAgentWithdrawPanel(
                agentId = agentId,
                agentName = agentName,
                walletAddress = walletAddress,
                token = token,
                useRelayStyle = true,
                onSuccess = onFundingSuccess
            )
        }
        // onTradingNavigate may be null, in which case the panel's buttons render but do nothing
        // when tapped.
        if (flags.showTradingPortfolioActions) {
            PortfolioActionsPanel(agentName = agentName, onNavigate = onTradingNavigate)
        }
        if (flags.showTradingReturningWelcome) {
            WelcomeBackPanel(
                agentName = agentName,
                onDeposit = remember(onTradingNavigate) {
                    {
                        onTradingNavigate?.invoke(TradingPanelAction.DEPOSIT)
                    }
                }
            )
        }
        // The check runs on the raw agentId rather than masterId, so an id that resolves to a
        // trading agent but is spelled differently would not show this hint.
        if (flags.showTradingStrategyAdjust && supportsStrategyAdjust(agentId)) {
            Text(
                "Strategy adjust: use Deposit panel after changing strategy in Funds Transfer.",
                color = DashboardTheme.textMuted,
                modifier = Modifier.padding(8.dp)
            )
        }
        // Staking panels
        if (flags.showStaking) {
            // The when has no else branch, so a staking flag on any agent other than the two
            // listed draws nothing.
            when {
                masterId.equals("USDTYieldMaximizerAgent", ignoreCase = true) ->
                    USDTStakingPanel(
                        agentWalletAddress = walletAddress,
                        pkResolver = pkResolver,
                        onFundingSuccess = onFundingSuccess,
                        onInvestmentRecordsRefresh = onInvestmentRecordsRefresh
                    )
                masterId.equals("LiquidStakingOptimizerAgent", ignoreCase = true) ->
                    EthStakingPanel(
                        agentWalletAddress = walletAddress,
                        token = token,
                        pkResolver = pkResolver,
                        onFundingSuccess = onFundingSuccess
                    )
            }
        }
        if (flags.showClaim) {
            when {
                // Only the USDT claim panel receives the investment list and refresh sequence; the
                // DeFi claim panel gets just the wallet address and success callback.
                masterId.equals("USDTYieldMaximizerAgent", ignoreCase = true) ->
                    USDTClaimPanel(
                        agentWalletAddress = walletAddress,
                        token = token,
                        investments = investments,
                        investmentRefreshSeq = investmentRefreshSeq,
                        onFundingSuccess = onFundingSuccess,
                        onInvestmentRecordsRefresh = onInvestmentRecordsRefresh
                    )
                masterId.equals("DeFiYieldMaximizerAgent", ignoreCase = true) ->
                    DeFiUSDCClaimPanel(
                        agentWalletAddress = walletAddress,
                        onFundingSuccess = onFundingSuccess
                    )
            }
        }
        // A deposit flag is honoured only for the DeFi yield agent; for any other agent it is
        // silently ignored.
        if (flags.showDeposit && masterId.equals("DeFiYieldMaximizerAgent", ignoreCase = true)) {
            DeFiUSDCDepositPanel(
                agentWalletAddress = walletAddress,
                pkResolver = pkResolver,
                onFundingSuccess = onFundingSuccess
            )
        }
        if (flags.showWithdraw) {
            when {
                // As with staking and claim, a withdraw flag on an agent other than these two
                // produces no panel.
                masterId.equals("LiquidStakingOptimizerAgent", ignoreCase = true) ->
                    EthWithdrawPanel(
                        agentWalletAddress = walletAddress,
                        onFundingSuccess = onFundingSuccess
                    )
                masterId.equals("DeFiYieldMaximizerAgent", ignoreCase = true) ->
                    DeFiUSDCWithdrawPanel(
                        agentWalletAddress = walletAddress,
                        pkResolver = pkResolver,
                        onFundingSuccess = onFundingSuccess
                    )
            }
        }
    }
}

/**
 * Trims and lowercases before comparing, so " MossTradingAgent " yields "mosstradingagent" and
 * returns true, while "TradingAgentV2" returns false.
 */
private fun supportsStrategyAdjust(agentId: String): Boolean {
    val key = agentId.trim().lowercase()
    return key == "tradingagent" || key == "mosstradingagent"
}

/**
 * Shows a titled card whose row of buttons maps each label to a TradingPanelAction and hands the
 * chosen action to onNavigate, if one is set.
 */
@Composable
private fun PortfolioActionsPanel(
    agentName: String,
    onNavigate: ((TradingPanelAction) -> Unit)?
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DashboardTheme.glassSurface, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Portfolio Actions", color = DashboardTheme.textPrimary, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each label/action pair becomes a button with weight 1f, so the three share the row
            // width equally; its click lambda is remembered per onNavigate and action pair.
            listOf(
                "Deposit More" to TradingPanelAction.DEPOSIT,
                "Withdraw" to TradingPanelAction.WITHDRAW,
                "Adjust" to TradingPanelAction.ADJUST_STRATEGY
            ).forEach { (label, action) ->
                Button(
                    onClick = remember(onNavigate, action) { { onNavigate?.invoke(action) } },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = DashboardTheme.glassSurface
                    )
                ) {
                    Text(
                        label,
                        color = DashboardTheme.textPrimary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

/**
 * Shows a card that prompts the user to deposit and runs onDeposit when the single button is
 * tapped; the caller decides what that does.
 */
@Composable
private fun WelcomeBackPanel(
    agentName: String,
    onDeposit: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DashboardTheme.glassSurface, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Welcome back", color = DashboardTheme.textPrimary, fontWeight = FontWeight.SemiBold)
        Text("Deposit to resume trading with $agentName", color = DashboardTheme.textMuted)
        // White container with black content sets this button apart from the glass-surface buttons
        // used in PortfolioActionsPanel.
        Button(
            onClick = onDeposit,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color.Black
            )
        ) {
            Text("Deposit Funds to Continue")
        }
    }
}
