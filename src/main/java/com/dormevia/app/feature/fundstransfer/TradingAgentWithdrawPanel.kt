/*
 * Renders a trading agent's withdraw form from the view model's uiState flow and routes every user
 * action back into that view model. Two LaunchedEffects bind the agent identity and load balances
 * whenever their keys change, while a local flag decides whether the token picker dialog is shown.
 * The hint text, status lines and button state are all derived from the current state snapshot on
 * each recomposition.
 */
package com.dormevia.app.feature.fundstransfer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel

import com.dormevia.app.core.fundstransfer.TradingAgentDepositToken
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.ui.components.PcAgentPanelCard
import com.dormevia.app.ui.components.PcActionBalanceRow
import com.dormevia.app.ui.components.PcAmountInputField
import com.dormevia.app.ui.components.PcPanelHeader
import com.dormevia.app.ui.components.PcPanelHintText
import com.dormevia.app.ui.components.PcPercentChipRow
import com.dormevia.app.ui.components.PcPrimaryActionButton
import com.dormevia.app.ui.components.PcStatusText
import com.dormevia.app.ui.components.PcTokenOption
import com.dormevia.app.ui.components.PcTokenPickerDialog
import com.dormevia.app.ui.components.PcTokenSelectorPill

// Withdraw panel for a trading agent: active balance display, percent chips,
// amount input with a token selector, and the withdraw action.
@Composable
fun TradingAgentWithdrawPanel(
    agentId: String,
    agentName: String,
    walletAddress: String?,
    token: String?,
    useRelayStyle: Boolean = false,
    onSuccess: ((String) -> Unit)? = null,
    viewModel: TradingAgentWithdrawViewModel = hiltViewModel()
) {
    // Collecting as state makes each new uiState emission recompose the panel.
    val state by viewModel.uiState.collectAsState()
    // Held with remember only, so the flag survives recomposition but is lost when the panel
    // leaves composition.
    var showTokenPicker by remember { mutableStateOf(false) }

    // Re-runs bind whenever the agent id, name or relay style changes, cancelling any run still in
    // progress for the old keys.
    LaunchedEffect(agentId, agentName, useRelayStyle) { viewModel.bind(agentId, agentName, useRelayStyle) }
    // agentId is a key here as well, so switching agents reloads even when the wallet and token
    // stay the same.
    LaunchedEffect(walletAddress, token, agentId) { viewModel.load(walletAddress, token) }

    // With one token or none the dialog stays hidden even if the flag is set, and the flag is not
    // reset here.
    if (showTokenPicker && state.availableTokens.size > 1) {
        PcTokenPickerDialog(
            options = state.availableTokens.map { tokenOption ->
                val balance = state.balanceFor(tokenOption)
                // The same balance value fills both balance arguments of the option.
                PcTokenOption(tokenOption, balance, balance)
            },
            selectedToken = state.selectedToken,
            onSelect = viewModel::selectToken,
            onDismiss = { showTokenPicker = false }
        )
    }

    PcAgentPanelCard {
        PcPanelHeader(
            agentName = state.agentName,
            portfolioLabel = state.headerPortfolioLabel
        )

        // The suffix is fixed to USDT whichever token is selected.
        PcActionBalanceRow(
            actionLabel = "You're withdrawing",
            balanceLabel = "Balance: ${NumberFormat.separator(state.activeBalance, 0)} USDT"
        )

        PcPercentChipRow(
            onPercentSelect = viewModel::applyPercent
        )

        // This hint and the one below the input field are mutually exclusive, so exactly one shows
        // for any selected token.
        if (state.selectedToken == TradingAgentDepositToken.VIRTUAL_USDT) {
            PcPanelHintText("Virtual USDT will be returned to your virtual account balance.")
        }

        PcAmountInputField(
            amount = state.amount,
            onAmountChange = viewModel::updateAmount,
            isEnabled = !state.isSubmitting,
            placeholder = "0",
            null
        ) {
            PcTokenSelectorPill(
                token = state.selectedToken,
                isSelectable = state.availableTokens.size > 1,
                onClick = { showTokenPicker = true }
            )
        }

        if (state.selectedToken != TradingAgentDepositToken.VIRTUAL_USDT) {
            PcPanelHintText("Funds will be transferred back to your wallet. Processing time may vary depending on network conditions.")
        }

        // Message and error are checked independently, so both lines can appear together.
        state.message?.let { PcStatusText(text = it, isError = false) }
        state.error?.let { PcStatusText(text = it, isError = true) }

        // Disabled while loading or submitting, but the spinner reflects submitting only.
        PcPrimaryActionButton(
            title = "Withdraw",
            isEnabled = !state.isSubmitting && !state.isLoading,
            isLoading = state.isSubmitting
        ) { viewModel.submit(onSuccess) }
    }
}
