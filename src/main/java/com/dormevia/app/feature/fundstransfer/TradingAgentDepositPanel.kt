/*
 * Shows a deposit form for one trading agent, drawn entirely from the state that the view model
 * publishes through `uiState`. Two effects hand the agent's identity and the wallet and token
 * inputs to the view model. Percent chips, amount edits, token choice and strategy choice all go
 * back to the view model, which rebuilds that state. The only local state is whether the token
 * picker is open. The deposit button starts `submitDeposit` in a scope that belongs to this
 * composition.
 */
package com.dormevia.app.feature.fundstransfer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.fundstransfer.TradingAgentDepositToken
import com.dormevia.app.core.util.AddressFormat
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.components.PcAgentPanelCard
import com.dormevia.app.ui.components.PcActionBalanceRow
import com.dormevia.app.ui.components.PcAmountInputField
import com.dormevia.app.ui.components.PcMetricRow
import com.dormevia.app.ui.components.PcPanelHeader
import com.dormevia.app.ui.components.PcPanelHintText
import com.dormevia.app.ui.components.PcPercentChipRow
import com.dormevia.app.ui.components.PcPrimaryActionButton
import com.dormevia.app.ui.components.PcStatusText
import com.dormevia.app.ui.components.PcStrategySelector
import com.dormevia.app.ui.components.PcTokenOption
import com.dormevia.app.ui.components.PcTokenPickerDialog
import com.dormevia.app.ui.components.PcTokenSelectorPill
import com.dormevia.app.ui.util.PrivateKeyResolver
import kotlinx.coroutines.launch

@Composable
fun TradingAgentDepositPanel(
    agentId: String,
    agentName: String,
    walletAddress: String?,
    token: String?,
    useRelayOnly: Boolean = false,
    pkResolver: PrivateKeyResolver,
    onSuccess: ((txHash: String) -> Unit)? = null,
    viewModel: TradingAgentDepositViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    var showTokenPicker by remember { mutableStateOf(false) }

    // Restarts only when the agent's identity or the relay-only flag changes, so the view model is
    // bound again when the panel is reused for another agent.
    LaunchedEffect(agentId, agentName, useRelayOnly) { viewModel.bind(agentId, agentName, useRelayOnly) }
    // `agentId` is a key so that switching agents reloads balances even when the wallet and token
    // stay the same.
    LaunchedEffect(walletAddress, token, agentId) { viewModel.load(walletAddress, token) }

    // The size check keeps the dialog hidden when at most one token is available, even if
    // `showTokenPicker` is still true.
    if (showTokenPicker && state.availableTokens.size > 1) {
        PcTokenPickerDialog(
            options =
                state.availableTokens.map { token ->
                    PcTokenOption(
                        token = token,
                        balance =
                            if (token == TradingAgentDepositToken.VIRTUAL_USDT) state.virtualBalance else state.usdtBalance,
                        usdValue =
                            if (token == TradingAgentDepositToken.VIRTUAL_USDT) state.virtualBalance else state.usdtBalance,
                    )
                },
            selectedToken = state.selectedToken,
            onSelect = viewModel::selectToken,
            onDismiss = { showTokenPicker = false },
        )
    }

    PcAgentPanelCard {
        PcPanelHeader(state.agentName, state.headerPortfolioLabel)
        // The balance is formatted with two fraction digits, always labelled USDT whichever token
        // is selected.
        PcActionBalanceRow(
            actionLabel = "You're depositing",
            balanceLabel = "Balance: ${NumberFormat.separator(state.activeBalance, 2)} USDT",
        )

        PcPercentChipRow(
            onPercentSelect = viewModel::applyPercent,
        )

        // The shortened investment address appears only for the on-chain token, and only once the
        // view model has one.
        if (state.selectedToken == TradingAgentDepositToken.ON_CHAIN_BSC) {
            state.investmentAddress?.let {
                PcPanelHintText(AddressFormat.ellipsis(it))
            }
        }

        // Editing is locked while a submission runs, so the amount cannot change under an
        // in-flight deposit.
        PcAmountInputField(
            amount = state.amount,
            onAmountChange = viewModel::updateAmount,
            isEnabled = !state.isSubmitting,
            placeholder = "0",
            leading = null,
            trailing = {
                PcTokenSelectorPill(
                    token = state.selectedToken,
                    isSelectable = state.availableTokens.size > 1,
                    onClick = { showTokenPicker = true },
                )
            },
        )

        // Relay-only mode shows the transfer estimate alone; otherwise strategy controls appear
        // only when the state allows a strategy picker.
        if (state.useRelayOnly) {
            PcMetricRow("Potential transfer amount", state.potentialTransferAmountLabel)
        } else if (state.showsStrategyPicker) {
            PcStrategySelector(
                selectedStrategy = state.selectedStrategy,
                onStrategySelect = viewModel::selectStrategy,
            )
            PcMetricRow("Estimated APY", state.strategyApyLabel)
            PcMetricRow("Potential yearly return", state.potentialYearlyReturnLabel)
        }

        // A message and an error can both show at once, with the message above the error.
        state.message?.let {
            PcStatusText(it, isError = false)
        }
        state.error?.let {
            PcStatusText(it, isError = true)
        }

        // Example: with the on-chain token, a balance of 10 and no investment address yet, the
        // button stays disabled. A zero balance also disables it.
        PcPrimaryActionButton(
            title = if (state.didSucceed) "Deposited" else "Deposit",
            isEnabled =
                !state.isSubmitting &&
                    !state.isLoading &&
                    state.activeBalance > 0 &&
                    (state.selectedToken != TradingAgentDepositToken.ON_CHAIN_BSC || state.investmentAddress != null),
            isLoading = state.isSubmitting,
            onClick = {
                scope.launch {
                    // The call runs in the composition's scope, so leaving the panel cancels it;
                    // it uses the `walletAddress` parameter rather than a value from the state.
                    submitDeposit(
                        pkResolver = pkResolver,
                        walletAddress = walletAddress,
                        viewModel = viewModel,
                        onSuccess = onSuccess,
                    )
                }
            },
        )
    }
}
