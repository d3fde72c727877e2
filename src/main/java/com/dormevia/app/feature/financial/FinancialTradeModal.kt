/*
 * Shows a full-screen dialog for buying or selling BLUP, backed by FinancialTradeViewModel. The
 * composable draws the view model's uiState and passes each user edit (trade side, pay amount)
 * back to it. The view model supplies the quote, the submitting flag, errors and the final
 * transaction hash. Opening the dialog seeds the model with the given USD price. A non-null
 * successHash swaps the form for a receipt. On submit, signing details for the connected wallet
 * are resolved in a coroutine before submit is called. The close button, Done and the dialog's own
 * dismiss all go through one lambda, so the result is always reset first.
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
import androidx.compose.ui.graphics.Brush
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
import com.dormevia.app.core.wallet.TradeType
import com.dormevia.app.ui.components.FigmaSegmentMenu
import com.dormevia.app.ui.components.GradientTitleText
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.rememberPrivateKeyResolver
import kotlinx.coroutines.launch

@Composable
fun FinancialTradeModal(
    priceUsd: String,
    walletAddress: String?,
    onDismiss: () -> Unit,
    viewModel: FinancialTradeViewModel = hiltViewModel(),
) {
    // Tags this screen for crash reporting as "FinancialTrade".
    TrackCrashlyticsScreen("FinancialTrade")
    // collectAsState recomposes the dialog on each new state emission, and every field below reads
    // from this snapshot.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Used only inside the submit click, to turn a wallet address into an address and private key
    // pair.
    val privateKeyResolver = rememberPrivateKeyResolver()
    // Scope tied to this composition, so a submit coroutine still pending is cancelled if the
    // dialog leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on priceUsd, so init runs on first composition and again only when a different price
    // string arrives, not on every recomposition.
    LaunchedEffect(priceUsd) { viewModel.init(priceUsd) }
    // Dismissing clears the last result, so the next opening starts on a new trade.
    val dismiss = { viewModel.resetSuccess(); onDismiss() }

    Dialog(
        onDismissRequest = dismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF050913))
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Aligned to the end of the column even though the column itself aligns children to
            // the start.
            IconButton(onClick = dismiss, modifier = Modifier.align(Alignment.End)) {
                Text("✕")
            }
            // The receipt replaces the form entirely, and successHash stays set until dismiss
            // calls resetSuccess.
            if (state.successHash != null) {
                Text("Transfer Successful", color = DashboardTheme.moneyGreen, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The !! holds because this branch runs only when successHash was non-null in
                    // the same state snapshot.
                    Text(state.successHash!!, color = DashboardTheme.textMuted, fontSize = 12.sp)
                    Text(
                        " BSCScan",
                        color = DashboardTheme.accentStrong,
                        modifier = Modifier.clickable {
                            // Opens the BscScan transaction page in any app that handles
                            // ACTION_VIEW for the URL, reading the hash at click time.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://bscscan.com/tx/${state.successHash}")))
                        },
                    )
                }
                Text(
                    "Done",
                    color = Color.Black,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .clickable(onClick = dismiss)
                        .padding(vertical = 14.dp),
                )
            } else {
                GradientTitleText(text = "Trade BLUP", fontSize = 18.sp)

                Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
                    // The segments are all TradeType entries, each labeled by capitalizing its
                    // enum name, so BUY shows as "Buy".
                    FigmaSegmentMenu(
                        menuItems = TradeType.entries,
                        selectedItem = state.tradeType,
                        onSelect = viewModel::setTradeType,
                        itemLabel = { it: TradeType -> it.name.lowercase().replaceFirstChar { c -> c.uppercase() } },
                    )

                    // The input is in the currency being paid: BNB when buying and BLUP when
                    // selling, while the estimate below is in the other one.
                    Text(
                        if (state.tradeType == TradeType.BUY) "BNB amount" else "BLUP amount",
                        color = DashboardTheme.textMuted,
                        fontSize = 12.sp,
                    )
                    // The field shows state.payAmount, so whatever updatePayAmount stores is what
                    // stays on screen after each keystroke.
                    OutlinedTextField(
                        value = state.payAmount,
                        onValueChange = viewModel::updatePayAmount,
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true,
                    )

                    // The spinner takes the estimate's place while isQuoting, and the estimate
                    // line appears only once receiveAmount is non-blank.
                    if (state.isQuoting) {
                        CircularProgressIndicator(color = DashboardTheme.accentStrong)
                    } else if (state.receiveAmount.isNotBlank()) {
                        Text(
                            "≈ ${state.receiveAmount} ${if (state.tradeType == TradeType.BUY) "BLUP" else "BNB"}",
                            color = DashboardTheme.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }

                    // Needs a connected wallet, a non-blank amount and no submit already running;
                    // a quote is not required.
                    val canSubmit = walletAddress != null && state.payAmount.isNotBlank() && !state.isSubmitting
                    // The label follows the trade side, so SELL reads "Sell", and it switches to
                    // "Processing..." while a submit runs.
                    Text(
                        if (state.isSubmitting) "Processing..." else state.tradeType.name.lowercase().replaceFirstChar { it.uppercase() },
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(
                                Brush.verticalGradient(listOf(Color(0xFF97B6FF), Color(0xFF5383F2))),
                                RoundedCornerShape(12.dp),
                            )
                            .clickable(enabled = canSubmit) {
                                scope.launch {
                                    // Falls back to the connected address when no signing context is resolved
                                    val sender = walletAddress?.let { privateKeyResolver.resolveTransaction(it) }
                                    // If no sender is resolved, submit receives the raw
                                    // walletAddress and a null private key.
                                    viewModel.submit(sender?.address ?: walletAddress, sender?.privateKeyHex)
                                }
                            }
                            .padding(vertical = 14.dp),
                    )

                    // Tells the user why the button is inert: canSubmit is false whenever
                    // walletAddress is null.
                    if (walletAddress == null) {
                        Text("Connect a wallet to trade.", color = DashboardTheme.textMuted, fontSize = 12.sp)
                    }
                    // Shows the view model's error below the button; nothing in this dialog clears
                    // it.
                    state.errorMessage?.let { err ->
                        Text(err, color = DashboardTheme.moneyRed, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
