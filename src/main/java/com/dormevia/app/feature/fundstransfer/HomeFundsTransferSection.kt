/*
 * Composes the home funds-transfer card: a balance summary and per-agent value rows from values
 * the caller supplies, then a deposit or withdraw form whose every choice is read from and written
 * back to FundsTransferViewModel's uiState. Two LaunchedEffects keep the view model in step, one
 * pushing the agent catalog as picker options and the other reloading transfer data when the
 * wallet, allocation token or refresh counter changes. Each chip row maps a tapped index back into
 * the same list that built its labels. The button hands the transfer to submitFundsTransfer in the
 * composition's coroutine scope.
 */
package com.dormevia.app.feature.fundstransfer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.fundstransfer.FundsTransferConfig
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.feature.agentchat.AgentToolShellCard
import com.dormevia.app.feature.agentchat.ToolAmountField
import com.dormevia.app.feature.agentchat.ToolButton
import com.dormevia.app.feature.agentchat.ToolChoiceRow
import com.dormevia.app.feature.agentchat.ToolStatus
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.PrivateKeyResolver
import kotlinx.coroutines.launch

/**
 * Uses a thousands separator and two decimals under the default locale; for example, 1234.5 gives
 * "$1,234.50".
 */
private fun usd(value: Double) = "$" + "%,.2f".format(value)

/**
 * Home "funds transfer" section: balances of the wallet and of the agents, then a deposit or
 * withdraw form driven by [FundsTransferViewModel] (USDC deposits to DeFi; USDT, USDC and trading
 * withdrawals).
 */
@Composable
fun HomeFundsTransferSection(
    walletAddress: String,
    allocationToken: String?,
    walletOnChainUsd: Double,
    virtualWalletUsd: Double,
    balanceLoading: Boolean,
    defiAssets: WalletApi.DefiWalletAssets,
    agents: List<AgentRepository.AssetStatsAgentRow>,
    agentVirtualUsdById: Double,
    agentRealUsdById: Double,
    agentOnChainUsdById: Map<String, Double>,
    agentsRefreshToken: Int,
    onExploreAgents: () -> Unit,
    topAgentsCatalog: List<WalletApi.ParticipantAgent>,
    resolvePrivateKey: PrivateKeyResolver,
    viewModel: FundsTransferViewModel = hiltViewModel(),
) {
    // The section recomposes on each uiState emission, and every form control below reads from
    // this one snapshot.
    val state by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    // LaunchedEffect compares keys with equals, so the options are sent again only when an unequal
    // catalog list arrives.
    LaunchedEffect(topAgentsCatalog) { viewModel.setAgentOptions(topAgentsCatalog) }
    // agentsRefreshToken carries no data of its own; the caller bumps it to force load to run
    // again with an unchanged wallet and token.
    LaunchedEffect(walletAddress, allocationToken, agentsRefreshToken) { viewModel.load(walletAddress, allocationToken) }

    // While balanceLoading is true, the subtitle becomes a loading message, so the wallet, virtual
    // and DeFi figures only ever appear together.
    AgentToolShellCard(
        title = "Funds Transfer",
        subtitle = if (balanceLoading) "Loading balances…"
        else "Wallet ${usd(walletOnChainUsd)} · Virtual ${usd(virtualWalletUsd)} · DeFi ${usd(defiAssets.defiValue)}",
    ) {
        Text(
            "Agents: real ${usd(agentRealUsdById)} · virtual ${usd(agentVirtualUsdById)}",
            color = DashboardTheme.textMuted,
            fontSize = 12.sp,
        )
        // Each value uses the on-chain figure first, then parses row.totalValueUsd, then falls
        // back to 0.0; with no map entry, "12.5" shows $12.50 and an unparsable string shows
        // $0.00.
        agents.forEach { row ->
            val value = agentOnChainUsdById[row.agentId] ?: row.totalValueUsd?.toDoubleOrNull() ?: 0.0
            Row(Modifier.fillMaxWidth()) {
                // An agent without a name is labelled by its agentId.
                Text(row.name ?: row.agentId, color = DashboardTheme.textPrimary, fontSize = 13.sp)
                Spacer(Modifier.weight(1f))
                Text(usd(value), color = DashboardTheme.textPrimary, fontSize = 13.sp)
            }
        }
        // The link depends on the caller's agents list, not on state.agents, which is the separate
        // list that feeds the picker below.
        if (agents.isEmpty()) {
            Text(
                "Explore agents",
                modifier = Modifier.clickable(onClick = onExploreAgents),
                color = DashboardTheme.accentStrong,
                fontSize = 13.sp,
            )
        }

        // Labels are matched to FundsTransferMode entries by position, so the first declared entry
        // is shown as Deposit and the second as Withdraw.
        val modes = FundsTransferMode.entries
        ToolChoiceRow(listOf("Deposit", "Withdraw"), modes.indexOf(state.mode)) { viewModel.selectMode(modes[it]) }
        // The picker matches on agentId, and when nothing matches selectedAgentId, indexOfFirst
        // passes -1 as the selected index.
        ToolChoiceRow(state.agents.map { it.name }, state.agents.indexOfFirst { it.agentId == state.selectedAgentId }) {
            viewModel.selectAgent(state.agents[it].agentId)
        }
        // Trading agents get a USDT or Virtual USDT row, matched to TradingToken entries by
        // position, and only when supportsVirtualUSDT is true; other agents pick USDT or USDC, and
        // the tapped label goes straight to selectToken as a string.
        if (state.isTradingAgent) {
            if (state.supportsVirtualUSDT) {
                val tokens = FundsTransferConfig.TradingToken.entries
                ToolChoiceRow(listOf("USDT", "Virtual USDT"), tokens.indexOf(state.tradingToken)) {
                    viewModel.selectTradingToken(tokens[it])
                }
            }
        } else {
            val tokens = listOf("USDT", "USDC")
            ToolChoiceRow(tokens, tokens.indexOf(state.selectedToken)) { viewModel.selectToken(tokens[it]) }
        }
        // Deposits pick a USDC chain from the fixed chain list, while non-trading withdrawals pick
        // an existing position labelled by upper-cased chain and amount, so chain "base" holding
        // 3.456 reads "BASE 3.46"; trading-agent withdrawals show neither row.
        if (state.mode == FundsTransferMode.DEPOSIT) {
            val chains = DeFiContractConfig.USDCChain.all
            ToolChoiceRow(chains.map { it.chainName }, chains.indexOf(state.selectedUSDCChain)) {
                viewModel.selectUSDCChain(chains[it])
            }
        } else if (!state.isTradingAgent) {
            val rows = state.chainMenuRows
            ToolChoiceRow(
                rows.map { "${it.chain.uppercase()} ${"%.2f".format(it.totalAmount)}" },
                rows.indexOfFirst { it.id == state.selectedPosition?.id },
            ) { viewModel.selectPosition(rows[it]) }
        }
        // The balance follows the mode, and the whole line reads "Loading…" while state.isLoading
        // is true.
        val available = if (state.mode == FundsTransferMode.DEPOSIT) state.activeDepositBalance else state.activeWithdrawBalance
        Text(
            if (state.isLoading) "Loading…" else "Available: ${"%.2f".format(available)}",
            color = DashboardTheme.textMuted,
            fontSize = 12.sp,
        )
        // The field is disabled during submission so the amount cannot change while a transfer is
        // in flight.
        if (state.needsAmountInput) {
            ToolAmountField(state.withdrawAmount, viewModel::updateAmount, enabled = !state.isSubmitting)
            Text(
                "Max",
                modifier = Modifier.clickable(onClick = viewModel::applyMaxAmount),
                color = DashboardTheme.accentStrong,
                fontSize = 12.sp,
            )
        }
        ToolStatus(state.toastMessage, state.toastIsError)
        // enabled follows isLoading and busy follows isSubmitting, so the two flags drive
        // different parts of the button.
        ToolButton(
            if (state.mode == FundsTransferMode.DEPOSIT) "Deposit" else "Withdraw",
            enabled = !state.isLoading,
            busy = state.isSubmitting,
        ) {
            // rememberCoroutineScope cancels this job if the section leaves composition.
            scope.launch { submitFundsTransfer(walletAddress, viewModel, resolvePrivateKey) }
        }
    }
}
