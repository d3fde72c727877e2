/*
 * Renders the in-chat finance panels: ETH staking and withdrawal, a USDT staking form, USDT
 * claiming, and USDC deposit, withdrawal and reward claiming. Most panels collect their view
 * model's state flow and start loading from a LaunchedEffect keyed on the agent wallet address, so
 * a changed wallet reloads. They are built from the shared card, choice row, amount field, percent
 * row, status and button pieces. Signing submits run in a coroutine from the composition's scope,
 * which resolves the private key and then calls the view model. Success goes back to the chat
 * through onFundingSuccess, either from ReportSuccess or from a view model callback.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.wallet.EthStakingService
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.PrivateKeyResolver
import kotlinx.coroutines.launch

/**
 * Rounds to a fixed number of decimals with the default locale, so fmt(1.23456, 4) gives "1.2346",
 * and the decimal separator follows the device locale.
 */
private fun fmt(value: Double, decimals: Int = 2) = "%.${decimals}f".format(value)

/** Reports a success toast once to the chat. */
@Composable
private fun ReportSuccess(didSucceed: Boolean, toast: String?, isError: Boolean, onFundingSuccess: ((String) -> Unit)?) {
    // Keyed on both the flag and the text, the effect reruns only when one of them changes, so
    // recomposing with the same state does not report the same toast twice.
    LaunchedEffect(didSucceed, toast) {
        // Error toasts, and successes that carry no toast text, are never sent to the chat.
        if (didSucceed && !isError && toast != null) onFundingSuccess?.invoke(toast)
    }
}

/**
 * Stakes ETH with a chosen liquid staking provider. The key is resolved on tap and handed to
 * submit together with the wallet address and auth token.
 */
@Composable
fun EthStakingPanel(
    agentWalletAddress: String?,
    token: String?,
    pkResolver: PrivateKeyResolver,
    onFundingSuccess: ((String) -> Unit)? = null,
    viewModel: EthStakingViewModel = hiltViewModel(),
) {
    // Every state emission recomposes the panel, including the balance in the subtitle.
    val state by viewModel.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Runs on first composition and again each time the wallet address changes, null included.
    LaunchedEffect(agentWalletAddress) { viewModel.load(agentWalletAddress) }
    ReportSuccess(state.didSucceed, state.toastMessage, state.toastIsError, onFundingSuccess)
    // indexOf returns -1 when the selected provider is not in the list, and then no chip is
    // highlighted.
    val providers = EthStakingService.Provider.all
    AgentToolShellCard(title = "Stake ETH", subtitle = "Balance: ${fmt(state.ethBalance, 4)} ETH") {
        // The chip index maps back to providers[it], which works because both lists come from the
        // same Provider.all order.
        ToolChoiceRow(providers.map { it.label }, providers.indexOf(state.selectedProvider)) {
            viewModel.selectProvider(providers[it])
        }
        Text("You receive ${state.selectedProvider.receiveToken}", color = DashboardTheme.textMuted, fontSize = 12.sp)
        ToolAmountField(state.amount, viewModel::updateAmount, enabled = !state.isSubmitting)
        ToolPercentRow(viewModel::applyPercent)
        ToolStatus(state.statusMessage)
        ToolStatus(state.errorMessage, isError = true)
        ToolStatus(state.toastMessage, state.toastIsError)
        // The button is disabled while loading, and ToolButton also disables it and shows a
        // spinner while submitting, which blocks a second submit.
        ToolButton("Stake", enabled = !state.isLoading, busy = state.isSubmitting) {
            scope.launch {
                // The key is resolved inside the coroutine before submit runs. Because the scope
                // is tied to the composition, leaving the panel cancels a submit that is still
                // running.
                viewModel.submit(agentWalletAddress, token, pkResolver.resolve(agentWalletAddress))
            }
        }
    }
}

/**
 * Shows the staked token balance for the chosen provider. Withdrawal happens outside the app on a
 * DEX page, so this panel sends nothing itself.
 */
@Composable
fun EthWithdrawPanel(
    agentWalletAddress: String?,
    onFundingSuccess: ((String) -> Unit)? = null,
    viewModel: EthWithdrawViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val uriHandler = LocalUriHandler.current
    LaunchedEffect(agentWalletAddress) { viewModel.load(agentWalletAddress) }
    val providers = EthStakingService.Provider.all
    AgentToolShellCard(
        title = "Withdraw staked ETH",
        subtitle = "Liquid staking tokens are exchanged back to ETH on a DEX.",
    ) {
        ToolChoiceRow(providers.map { it.label }, providers.indexOf(state.selectedProvider)) {
            viewModel.selectProvider(providers[it])
        }
        // The balance and token name come from view model properties, not from the collected
        // state.
        Text(
            if (state.isLoading) "Loading…" else "Balance: ${fmt(viewModel.currentBalance, 4)} ${viewModel.tokenName}",
            color = DashboardTheme.textPrimary,
            fontSize = 13.sp,
        )
        // Enabled only for a positive balance. Tapping opens the view model's DEX URL through the
        // platform URI handler.
        ToolButton("Withdraw on DEX", enabled = viewModel.currentBalance > 0.0) {
            uriHandler.openUri(viewModel.dexUrl())
        }
    }
}

/**
 * A form with no state of its own. The caller owns the state, the focus flag, the confirmation
 * toggle, the submit action and the navigation to records, so it has no card frame of its own.
 */
@Composable
fun USDTStakingForm(
    viewModel: USDTStakingViewModel,
    state: USDTStakingUiState,
    amountFocusedState: MutableState<Boolean>,
    cardShape: Shape,
    onToggleTxConfirm: () -> Unit,
    onSubmit: () -> Unit,
    onOpenRecords: () -> Unit,
) {
    val chains = viewModel.sortedChains
    // Each label is the uppercased chain id followed by its balance. A chain with no entry in
    // chainBalances shows 0.00.
    ToolChoiceRow(
        chains.map { "${it.id.uppercase()} ${fmt(state.chainBalances[it] ?: 0.0)}" },
        chains.indexOf(state.selectedChain),
    ) { viewModel.selectChain(chains[it]) }
    ToolAmountField(
        state.amount,
        viewModel::updateAmount,
        enabled = !state.isLoading,
        shape = cardShape,
        modifier = Modifier.onFocusChanged { amountFocusedState.value = it.isFocused },
    )
    ToolPercentRow(viewModel::applyPercent)
    // The 10–1000 USDT range is display text only. Nothing in this form checks the amount against
    // it.
    Text("Balance: ${fmt(viewModel.balance)} USDT · 10 – 1000 USDT per transaction", color = DashboardTheme.textMuted, fontSize = 12.sp)
    // The row and the checkbox call the same toggle, so either tap flips the confirmation once.
    // The checkbox's proposed value is ignored and the caller decides the new state.
    Row(Modifier.clickable(onClick = onToggleTxConfirm), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = state.txConfirmed, onCheckedChange = { onToggleTxConfirm() })
        Text("I confirm this transaction", color = DashboardTheme.textPrimary, fontSize = 12.sp)
    }
    ToolStatus(state.statusMessage)
    ToolStatus(state.errorMessage, isError = true)
    ToolStatus(state.toastMessage, state.toastIsError)
    // One button covers two steps. It reads "Approve USDT" until hasApproved is set and "Stake"
    // after, but calls the same onSubmit both times. It needs canSubmit and the confirmation, and
    // it is disabled while loading.
    ToolButton(
        if (state.hasApproved) "Stake" else "Approve USDT",
        enabled = viewModel.canSubmit && state.txConfirmed,
        busy = state.isLoading,
        onClick = onSubmit,
    )
    Text(
        "Records",
        modifier = Modifier.clickable(onClick = onOpenRecords),
        color = DashboardTheme.accentStrong,
        fontSize = 12.sp,
    )
}

@Composable
fun USDTClaimPanel(
    agentWalletAddress: String?,
    token: String?,
    investments: List<InvestmentApi.InvestmentRecordWithChain>,
    investmentRefreshSeq: Int,
    onFundingSuccess: ((String) -> Unit)? = null,
    onInvestmentRecordsRefresh: (() -> Unit)? = null,
    viewModel: USDTClaimViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // bootstrap reruns when the passed list or the refresh counter changes. Bumping the counter
    // forces a rerun even when the list is equal.
    LaunchedEffect(investments, investmentRefreshSeq) { viewModel.bootstrap(investments) }
    // Loading is keyed only on the wallet, separate from bootstrapping from the passed records.
    LaunchedEffect(agentWalletAddress) { viewModel.load(agentWalletAddress) }
    val selected = viewModel.selectedInvestment()
    AgentToolShellCard(title = "Claim USDT", subtitle = "Claimable positions") {
        // Rows act as radio buttons. The filled marker goes on the row whose investmentId matches
        // the selected investment, and tapping a row selects it by id.
        state.investments.forEach { inv ->
            Text(
                "${if (inv.investmentId == selected?.investmentId) "● " else "○ "}${inv.investChain.uppercase()} · " +
                    "${inv.totalAmount} USDT (${inv.protocolName})",
                modifier = Modifier.clickable { viewModel.selectInvestment(inv.investmentId) },
                color = DashboardTheme.textPrimary,
                fontSize = 13.sp,
            )
        }
        ToolStatus(state.operationStatus)
        ToolStatus(state.toastMessage, state.toastIsError)
        ToolButton("Claim", enabled = !state.isLoading, busy = state.isSubmitting) {
            // With no positions listed, the same button retries the load instead of claiming.
            if (state.investments.isEmpty()) {
                viewModel.retryLoad()
            } else {
                // On success the message goes to the chat first, then the records refresh, which
                // the chat row wires to updateInvestmentRecordsMessage for the current wallet.
                viewModel.claim(token) { message ->
                    onFundingSuccess?.invoke(message)
                    onInvestmentRecordsRefresh?.invoke()
                }
            }
        }
    }
}

@Composable
fun DeFiUSDCClaimPanel(
    agentWalletAddress: String?,
    onFundingSuccess: ((String) -> Unit)? = null,
    viewModel: DeFiUSDCClaimViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    LaunchedEffect(agentWalletAddress) { viewModel.load(agentWalletAddress) }
    // Chips are the enum entries in declaration order, labelled by their enum names.
    val chains = DeFiContractConfig.FluidChain.entries
    AgentToolShellCard(title = "Fluid USDC rewards") {
        ToolChoiceRow(chains.map { it.name }, chains.indexOf(state.selectedChain)) {
            // The wallet address goes along with the new chain, unlike the other panels, whose
            // selectChain takes only the chain.
            viewModel.selectChain(chains[it], agentWalletAddress)
        }
        Text(
            if (state.isLoading) "Loading…"
            else "Position: ${fmt(viewModel.positionAmount)} USDC · Earned: ${fmt(viewModel.earningsAmount, 5)} USDC",
            color = DashboardTheme.textPrimary,
            fontSize = 13.sp,
        )
        ToolStatus(state.statusMessage)
        // Enablement comes from the view model's canClaim, and the button is disabled while
        // submitting.
        ToolButton("Claim", enabled = viewModel.canClaim, busy = state.isSubmitting) {
            // The callback goes straight to the view model, so this panel reports success without
            // ReportSuccess.
            viewModel.claim(onFundingSuccess)
        }
    }
}

/**
 * Deposits USDC on the chosen chain, with success reported through ReportSuccess once the state
 * flags a success with a toast.
 */
@Composable
fun DeFiUSDCDepositPanel(
    agentWalletAddress: String?,
    pkResolver: PrivateKeyResolver,
    onFundingSuccess: ((String) -> Unit)? = null,
    viewModel: DeFiUSDCDepositViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val scope = rememberCoroutineScope()
    LaunchedEffect(agentWalletAddress) { viewModel.load(agentWalletAddress) }
    ReportSuccess(state.didSucceed, state.toastMessage, state.toastIsError, onFundingSuccess)
    val chains = DeFiContractConfig.USDCChain.all
    AgentToolShellCard(title = "Deposit USDC", subtitle = "Wallet balance: ${fmt(viewModel.balance)} USDC") {
        ToolChoiceRow(chains.map { it.chainName }, chains.indexOf(state.selectedChain)) {
            viewModel.selectChain(chains[it])
        }
        ToolAmountField(state.amount, viewModel::updateAmount, enabled = !state.isSubmitting)
        ToolPercentRow(viewModel::applyPercent)
        ToolStatus(state.toastMessage, state.toastIsError)
        // The button is disabled while loading and, through ToolButton, while submitting. The key
        // is resolved inside the coroutine just before submit.
        ToolButton("Deposit", enabled = !state.isLoading, busy = state.isSubmitting) {
            scope.launch { viewModel.submit(agentWalletAddress, pkResolver.resolve(agentWalletAddress)) }
        }
    }
}

/**
 * Withdraws from one of the wallet's USDC positions, chosen by id.
 */
@Composable
fun DeFiUSDCWithdrawPanel(
    agentWalletAddress: String?,
    pkResolver: PrivateKeyResolver,
    onFundingSuccess: ((String) -> Unit)? = null,
    viewModel: DeFiUSDCWithdrawViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val scope = rememberCoroutineScope()
    LaunchedEffect(agentWalletAddress) { viewModel.load(agentWalletAddress) }
    ReportSuccess(state.didSucceed, state.toastMessage, state.toastIsError, onFundingSuccess)
    // Placeholder positions are dropped, so they never appear as chips and never count toward the
    // empty message.
    val positions = state.positions.filter { !it.isPlaceholder }
    val selected = viewModel.selectedPosition()
    AgentToolShellCard(title = "Withdraw USDC", subtitle = "Available: ${fmt(viewModel.activeBalance)} USDC") {
        // The empty message waits until loading finishes, so it does not flash while positions are
        // still arriving.
        if (positions.isEmpty() && !state.isLoading) {
            Text("No USDC position to withdraw", color = DashboardTheme.textMuted, fontSize = 12.sp)
        }
        ToolChoiceRow(
            positions.map { "${it.chain.uppercase()} ${fmt(it.totalAmount)}" },
            positions.indexOfFirst { it.id == selected?.id },
        ) { viewModel.selectPosition(positions[it].id) }
        ToolAmountField(state.amount, viewModel::updateAmount, enabled = !state.isSubmitting)
        ToolPercentRow(viewModel::applyPercent)
        ToolStatus(state.toastMessage, state.toastIsError)
        // A selected position is the only condition for enabling. The amount is not checked here.
        ToolButton("Withdraw", enabled = selected != null, busy = state.isSubmitting) {
            scope.launch { viewModel.submit(agentWalletAddress, pkResolver.resolve(agentWalletAddress)) }
        }
    }
}
