/*
 * Runs a BLUAI and USDT swap in a full-screen dialog driven by BLUAITradeViewModel. The view model
 * is initialised with the price and the wallet; the form sends every edit, percentage tap and
 * trade-type change back to it, and its uiState decides what is shown. On submit, a coroutine
 * resolves the wallet's signing key and hands the address and key to the view model. Once the
 * state holds a success result, the form is replaced by the transaction hash and a Done button,
 * and every way of closing clears that result first.
 */
package com.dormevia.app.feature.financial

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.core.wallet.TradeType
import com.dormevia.app.ui.components.FigmaSegmentMenu
import com.dormevia.app.ui.components.GradientTitleText
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.rememberPrivateKeyResolver
import kotlinx.coroutines.launch

/** Swap BLUAI against USDT: pay field, quoted receive field, percentage shortcuts and submit. */
@Composable
fun BLUAITradeModal(
    priceUsdc: Double,
    walletAddress: String?,
    onDismiss: () -> Unit,
    viewModel: BLUAITradeViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("BLUAITrade")
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val privateKeyResolver = rememberPrivateKeyResolver()
    val scope = rememberCoroutineScope()

    // Initialises the view model on first composition, and again whenever the price or the wallet
    // address changes.
    LaunchedEffect(priceUsdc, walletAddress) { viewModel.init(priceUsdc, walletAddress) }

    // Dismissing clears the last result, so the next opening starts on a new trade.
    val dismiss = { viewModel.resetSuccess(); onDismiss() }

    // Back press, outside tap, the close icon and Done all call dismiss, so the success result is
    // cleared however the dialog closes.
    Dialog(onDismissRequest = dismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF050913))
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            IconButton(onClick = dismiss, modifier = Modifier.align(Alignment.End)) { Text("✕") }
            val success = state.successResult
            if (success != null) {
                Text("${success.actionLabel} BLUAI", color = DashboardTheme.moneyGreen, fontWeight = FontWeight.Bold)
                // Tapping the hash fires an ACTION_VIEW intent for a block-explorer page built
                // from that hash.
                Text(
                    success.hash,
                    color = DashboardTheme.accentStrong,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://bscscan.com/tx/${success.hash}")))
                    },
                )
                TradeButton("Done", enabled = true, onClick = dismiss)
            } else {
                TradeForm(state, walletAddress, viewModel) {
                    // Key resolution runs in the composition's coroutine scope, so leaving the
                    // screen cancels it. With no wallet address the resolver is skipped. Whenever
                    // sender is null, the address falls back to walletAddress and the key is null.
                    // The submit button is disabled without a wallet, so a tap never reaches this
                    // with a null address.
                    scope.launch {
                        val sender = walletAddress?.let { privateKeyResolver.resolveTransaction(it) }
                        viewModel.submit(sender?.address ?: walletAddress, sender?.privateKeyHex)
                    }
                }
            }
        }
    }
}

@Composable
private fun TradeForm(
    state: BLUAITradeUiState,
    walletAddress: String?,
    viewModel: BLUAITradeViewModel,
    onSubmit: () -> Unit,
) {
    GradientTitleText(text = "Trade BLUAI", fontSize = 18.sp)
    // Segment labels capitalise the enum names, so BUY reads "Buy".
    FigmaSegmentMenu(
        menuItems = TradeType.entries,
        selectedItem = state.tradeType,
        onSelect = viewModel::setTradeType,
        itemLabel = { it: TradeType -> it.name.lowercase().replaceFirstChar { c -> c.uppercase() } },
    )
    // BUY pays USDT and receives BLUAI; SELL the other way round.
    val buying = state.tradeType == TradeType.BUY
    // The pay and receive fields swap with the trade type, and each edits its own amount through
    // updateUsdt or updateBluai, so either field can be typed into. In BUY, the top field holds
    // usdtAmount and shows the USDT balance.
    AmountField(
        label = if (buying) "Pay (USDT)" else "Pay (BLUAI)",
        balance = if (buying) state.usdtBalance else state.bluaiBalance,
        value = if (buying) state.usdtAmount else state.bluaiAmount,
        onValueChange = if (buying) viewModel::updateUsdt else viewModel::updateBluai,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each shortcut sends its fraction to applyPercentage. Max is simply 1.0, sent through the
        // same call as the other three.
        listOf(0.25 to "25%", 0.5 to "50%", 0.75 to "75%", 1.0 to "Max").forEach { (pct, label) ->
            Text(
                label,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color.White.copy(alpha = 0.1f))
                    .clickable { viewModel.applyPercentage(pct) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = DashboardTheme.textPrimary,
                fontSize = 12.sp,
            )
        }
    }
    AmountField(
        label = if (buying) "Receive (BLUAI)" else "Receive (USDT)",
        balance = if (buying) state.bluaiBalance else state.usdtBalance,
        value = if (buying) state.bluaiAmount else state.usdtAmount,
        onValueChange = if (buying) viewModel::updateBluai else viewModel::updateUsdt,
    )
    // While a quote is pending, a spinner takes the place of the estimated receive line.
    if (state.isQuoting) {
        CircularProgressIndicator(color = DashboardTheme.accentStrong)
    } else {
        Text("≈ ${state.receiveAmountDisplay} ${state.receiveSymbol}", color = DashboardTheme.textPrimary, fontSize = 14.sp)
    }
    // The label changes to "Processing..." during submit. Whether the button is enabled depends
    // only on a wallet being present and on isSubmitDisabled.
    TradeButton(
        if (state.isSubmitting) "Processing..." else state.submitButtonTitle(walletAddress),
        enabled = walletAddress != null && !state.isSubmitDisabled,
        onClick = onSubmit,
    )
    state.errorMessage?.let { Text(it, color = DashboardTheme.moneyRed, fontSize = 12.sp) }
}

@Composable
private fun AmountField(label: String, balance: Double, value: String, onValueChange: (String) -> Unit) {
    // Label on the left, balance on the right. The balance goes through NumberFormat.separator
    // with 4 as its second argument.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = DashboardTheme.textMuted, fontSize = 12.sp)
        Text("Balance ${NumberFormat.separator(balance, 4)}", color = DashboardTheme.textMuted, fontSize = 12.sp)
    }
    // KeyboardType.Decimal only chooses the keyboard; typed or pasted text still reaches
    // onValueChange unfiltered.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
    )
}

@Composable
private fun TradeButton(text: String, enabled: Boolean, onClick: () -> Unit) {
    // A Text with a click modifier serves as the button. With enabled false, clickable ignores
    // taps and the background drops to 30% white.
    Text(
        text,
        color = Color.Black,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (enabled) Color.White else Color.White.copy(alpha = 0.3f))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 14.dp),
    )
}
