/*
 * Shows a dialog where the user buys access to one AI agent, driven by the state of
 * AgentSubscriptionPurchaseViewModel. On first composition the sheet hands the view model the
 * success callback and the agent's id and name. Picker taps call selectChain and selectToken on
 * the view model. The action button runs primaryActionWithWallet in a coroutine. Every redraw
 * reads only uiState, so stage, quote, busy flags, tx hash and error all come from the view model,
 * and the SUCCESS stage swaps the form for a confirmation view.
 */
package com.dormevia.app.feature.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.payment.AgentSubscriptionConfig
import com.dormevia.app.core.util.AddressFormat
import com.dormevia.app.ui.components.GlassPanel
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.rememberPrivateKeyResolver
import kotlinx.coroutines.launch

/**
 * Fill of the dialog card, drawn after the clip so it follows the rounded corners.
 */
private val modalBg = Color(0xFF050913)

@Composable
fun AgentSubscriptionPurchaseSheet(
    agent: WalletApi.ParticipantAgent,
    walletAddress: String?,
    token: String?,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit,
    viewModel: AgentSubscriptionPurchaseViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("AgentSubscriptionPurchase")
    // collectAsState recomposes the whole sheet each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    val pkResolver = rememberPrivateKeyResolver()
    val scope = rememberCoroutineScope()

    // Keyed on agentId, so this runs on first composition and again only when the agent id
    // changes. The onSuccess stored here is the lambda from that composition; a new lambda passed
    // later for the same agent is not handed over.
    LaunchedEffect(agent.agentId) {
        viewModel.onSuccess = onSuccess
        viewModel.init(agent.agentId, agent.name)
    }

    // usePlatformDefaultWidth = false lets the card's fillMaxWidth span the window instead of the
    // platform dialog width. Back press or an outside tap reaches onDismiss through
    // onDismissRequest.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(modalBg)
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // The title's weight(1f) takes the spare width, which keeps the close button at the
            // end of the row.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Buy AI Agent",
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color.White,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = null, tint = Color.White.copy(alpha = 0.6f))
                }
            }

            // Only this inner column scrolls, so the header with the close button stays in view on
            // small screens.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Before init has filled agentName, the state holds an empty name, so the
                    // passed agent's name is shown instead.
                    Text(uiState.agentName.ifEmpty { agent.name }, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = DashboardTheme.textPrimary)
                    Text(
                        stageDescription(uiState.stage),
                        fontSize = 14.sp,
                        color = DashboardTheme.textMuted,
                    )
                }

                // SUCCESS replaces the pickers, quote and button with SuccessView; every other
                // stage shows the full purchase form.
                when (uiState.stage) {
                    SubscriptionPurchaseStage.SUCCESS -> SuccessView(onDismiss)
                    else -> {
                        ChainTokenPickers(
                            uiState = uiState,
                            viewModel = viewModel,
                        )
                        QuoteSummary(uiState)

                        ActionButton(
                            uiState = uiState,
                            onClick = {
                                scope.launch {
                                    // The launch uses the composition's scope, so the purchase
                                    // coroutine is cancelled if the sheet leaves composition.
                                    // Every accepted click starts a new coroutine; primaryAction
                                    // returns at once while an earlier one is still busy.
                                    primaryActionWithWallet(walletAddress, viewModel, token, pkResolver)
                                }
                            },
                        )
                    }
                }

                // Drawn below the form in every stage, including SUCCESS, whenever the state
                // carries an error.
                uiState.errorMessage?.let { err ->
                    Text(err, fontSize = 12.sp, color = DashboardTheme.moneyRed)
                }
            }
        }
    }
}

/**
 * Only three stages get their own line. APPROVE, PURCHASE and any other stage fall through to the
 * generic text.
 */
private fun stageDescription(stage: SubscriptionPurchaseStage): String = when (stage) {
    SubscriptionPurchaseStage.SUCCESS -> "Agent access is active."
    SubscriptionPurchaseStage.PROCESSING -> "Payment submitted. Waiting for activation…"
    SubscriptionPurchaseStage.CONNECT_WALLET -> "Connect the wallet used at login."
    else -> "Buy access to this AI agent."
}

@Composable
private fun ChainTokenPickers(
    uiState: SubscriptionPurchaseUiState,
    viewModel: AgentSubscriptionPurchaseViewModel,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Network", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = DashboardTheme.textMuted)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A pill is highlighted only when its chainId equals the selected one. If nothing
            // matches, no pill is highlighted.
            AgentSubscriptionConfig.getChains().forEach { chain ->
                FilterPill(
                    title = chain.name,
                    selected = uiState.selectedChainId == chain.chainId,
                    onClick = { viewModel.selectChain(chain.chainId) },
                )
            }
        }
        Text("Token", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = DashboardTheme.textMuted)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The token list is read for the currently selected chain, so picking a chain redraws
            // this row with that chain's tokens. If selectedTokenKey is not among them, no token
            // pill shows as selected.
            AgentSubscriptionConfig.tokens(uiState.selectedChainId).forEach { token ->
                FilterPill(
                    title = token.label,
                    selected = uiState.selectedTokenKey == token.key,
                    onClick = { viewModel.selectToken(token.key) },
                )
            }
        }
    }
}

@Composable
private fun QuoteSummary(uiState: SubscriptionPurchaseUiState) {
    GlassPanel(cornerRadius = 14.dp, padding = 14.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Branch order matters: while a quote is loading the spinner wins, even if an older
            // quote is still in the state.
            when {
                uiState.isQuoteLoading -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = Color.White,
                )
                uiState.quote != null -> {
                    // Non-null here by the branch condition above.
                    val quote = uiState.quote!!
                    // Falls back to the selected key in upper case. For example, a null
                    // tokenSymbol with key "usdc" gives "USDC".
                    val sym = quote.tokenSymbol ?: uiState.selectedTokenKey.uppercase()
                    // Prefers the display amount. When amountToken is null, the raw amountTokenWei
                    // value is printed with the symbol, unconverted.
                    QuoteRow("Total", "${quote.amountToken ?: quote.amountTokenWei} $sym")
                    // Fee and seller rows appear only when metadata and that field are both
                    // present; either can be missing on its own.
                    quote.metadata?.platformFeeAmountToken?.let { QuoteRow("Platform fee", it) }
                    quote.metadata?.sellerAmountToken?.let { QuoteRow("Seller amount", it) }
                }
                else -> Text("Quote unavailable", fontSize = 14.sp, color = DashboardTheme.textMuted)
            }
            // Shown whenever a hash is set, independent of which quote branch ran, after passing
            // through AddressFormat.ellipsis.
            uiState.txHash?.let { hash ->
                Text("Tx: ${AddressFormat.ellipsis(hash)}", fontSize = 11.sp, color = DashboardTheme.textMuted)
            }
        }
    }
}

@Composable
private fun QuoteRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Text(label, fontSize = 14.sp, color = DashboardTheme.textMuted, modifier = Modifier.weight(1f))
        Text(value, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = DashboardTheme.textPrimary)
    }
}

@Composable
private fun ActionButton(
    uiState: SubscriptionPurchaseUiState,
    onClick: () -> Unit,
) {
    // PROCESSING and PURCHASE share labels, so a submitted payment still reads "Purchase" once
    // isBusy clears. Stages not listed here show "Continue".
    val title = when (uiState.stage) {
        SubscriptionPurchaseStage.PROCESSING -> if (uiState.isBusy) "Purchasing…" else "Purchase"
        SubscriptionPurchaseStage.PURCHASE -> if (uiState.isBusy) "Purchasing…" else "Purchase"
        SubscriptionPurchaseStage.CONNECT_WALLET -> "Connect wallet"
        SubscriptionPurchaseStage.APPROVE -> if (uiState.isBusy) "Approving…" else "Approve token"
        else -> "Continue"
    }
    // Disabled while busy or while a quote loads. The clickable modifier is then left out
    // entirely, so taps do nothing rather than only looking dimmed.
    val enabled = !uiState.isBusy && !uiState.isQuoteLoading
    // clip comes before background so the fill is rounded. clickable sits before padding so the
    // whole pill, padding included, takes taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(50.dp))
            .background(if (enabled) Color.White else Color.White.copy(alpha = 0.5f))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(title, color = Color(0xFF10163A), fontWeight = FontWeight.Bold, fontSize = 16.sp)
    }
}

@Composable
private fun FilterPill(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selection is shown only by a lighter background; the text colour is the same either way.
    Text(
        title,
        modifier = Modifier
            .clip(RoundedCornerShape(50.dp))
            .background(if (selected) Color.White.copy(alpha = 0.18f) else DashboardTheme.glassSurface)
            .padding(horizontal = 12.dp, vertical = 8.dp)
            .clickable(onClick = onClick),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        color = DashboardTheme.textPrimary,
    )
}

@Composable
private fun SuccessView(onDismiss: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // contentDescription is null, so accessibility services skip the icon and read the text
        // that follows.
        Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.padding(4.dp), tint = DashboardTheme.moneyGreen)
        Text("Subscription active", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = DashboardTheme.textPrimary)
        // "Done" only dismisses; the success callback was already handed to the view model in the
        // launched effect above.
        Text(
            "Done",
            modifier = Modifier
                .clip(RoundedCornerShape(50.dp))
                .background(DashboardTheme.accentStrong)
                .padding(horizontal = 24.dp, vertical = 10.dp)
                .clickable(onClick = onDismiss),
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
