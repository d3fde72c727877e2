/*
 * A full-width dialog that walks the user through a wallet transfer in four steps: recipient,
 * asset, one-time code and success. WalletTransferModal binds the caller's address, email and
 * token into WalletTransferViewModel. It then collects the view model's uiState and picks one step
 * composable from uiState.step. Every input and button forwards to a view model method. The screen
 * only re-renders the state that comes back, so field text, selections and the current step all
 * live in the view model. Small private helpers supply the shared field label, picker row, error
 * line, button and text-field colours.
 */
package com.dormevia.app.feature.wallettransfer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.dormevia.app.ui.theme.DashboardTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.util.AddressFormat
import kotlinx.coroutines.delay

private val closeIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        tint = Color(0xFF98A2B3)
    )
}

private val addressPlaceholderLambda: @Composable () -> Unit = {
    Text(
        text = "0x...",
        color = DashboardTheme.textMuted
    )
}

private val zeroLabelLambda: @Composable () -> Unit = {
    Text(
        text = "0",
        color = DashboardTheme.textMuted
    )
}

private val sixZerosLabelLambda: @Composable () -> Unit = {
    Text(
        text = "000000",
        color = DashboardTheme.textMuted,
        textAlign = TextAlign.Center
    )
}

/**
 * Shared backgrounds: a dark fill for the sheet, and a white fill at 8% alpha that reads as a
 * faint lighter panel behind fields and pickers.
 */
private val modalBg = Color(0xFF050913)
private val fieldBg = Color.White.copy(alpha = 0.08f)

@Composable
fun WalletTransferModal(
    fromAddress: String,
    userEmail: String?,
    token: String?,
    onDismiss: () -> Unit,
    viewModel: WalletTransferViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("WalletTransfer")
    val uiState by viewModel.uiState.collectAsState()
    // This counter exists only to force recomposition while the OTP step is shown.
    // otpCountdownText() is a plain function call and not observed state, so nothing else would
    // redraw the countdown.
    var countdownTick by remember { mutableStateOf(0) }

    // Keyed on all three inputs, so bind runs once on entry and again whenever any of them
    // changes.
    LaunchedEffect(fromAddress, userEmail, token) {
        viewModel.bind(fromAddress, userEmail, token)
    }

    // Keyed on the step. When the step leaves OTP, Compose cancels this coroutine and the endless
    // loop stops. When the step returns to OTP, a fresh loop starts. The counter is never reset,
    // because only its change matters.
    LaunchedEffect(uiState.step) {
        if (uiState.step == TransferStep.OTP) {
            while (true) {
                delay(1_000)
                countdownTick += 1
            }
        }
    }

    // Every close path in this file calls reset() before onDismiss: this outside-tap/back request,
    // the header X and the success screen's Done.
    Dialog(
        onDismissRequest = {
            viewModel.reset()
            onDismiss()
        },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.92f)
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(modalBg)
                .padding(20.dp),
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back appears only on the ASSET step. The OTP and SUCCESS steps offer no way
                // back, and RECIPIENT has nothing before it.
                if (uiState.step == TransferStep.ASSET) {
                    Text(
                        text = "Back",
                        color = DashboardTheme.accentStrong,
                        fontSize = 14.sp,
                        modifier = Modifier
                            .clickable { viewModel.goBackToRecipient() }
                            .padding(end = 12.dp),
                    )
                } else {
                    // Empty 40dp slot that balances the 36dp close button, so the weighted title
                    // stays close to centre when Back is absent.
                    Box(modifier = Modifier.size(40.dp))
                }
                Text(
                    text = "Transfer",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
                IconButton(
                    onClick = {
                        viewModel.reset()
                        onDismiss()
                    },
                    modifier = Modifier.size(36.dp),
                ) {
                    Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                }
            }

            StepIndicator(
                currentStep = uiState.step,
                modifier = Modifier.padding(vertical = 16.dp),
            )

            // Takes all height left after the header and indicator, so the step content scrolls
            // inside it rather than pushing the sheet taller.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                // The spinner replaces content only on the first balance load of the ASSET step.
                // Once any balances exist, later loads keep the form visible, and isLoading never
                // hides the other steps.
                if (uiState.isLoading && uiState.balances.isEmpty() && uiState.step == TransferStep.ASSET) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = DashboardTheme.accentStrong,
                    )
                } else {
                    // The step composables emit their children straight into this column, so the
                    // 16dp spacing separates each label, field and button. SuccessStep is the
                    // exception, since it wraps its own column.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        when (uiState.step) {
                            TransferStep.RECIPIENT -> RecipientStep(uiState, viewModel)
                            TransferStep.ASSET -> AssetStep(uiState, viewModel)
                            TransferStep.OTP -> {
                                // Read the tick so the countdown text recomposes every second.
                                @Suppress("UNUSED_EXPRESSION")
                                countdownTick
                                // The countdown string is recomputed on every tick-driven
                                // recomposition; an empty string makes OtpStep hide the expiry
                                // line.
                                OtpStep(
                                    uiState = uiState,
                                    viewModel = viewModel,
                                    countdown = viewModel.otpCountdownText(),
                                )
                            }
                            TransferStep.SUCCESS -> SuccessStep(
                                uiState = uiState,
                                onDismiss = onDismiss,
                                viewModel = viewModel,
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StepIndicator(currentStep: TransferStep, modifier: Modifier = Modifier) {
    // Maps the step to how many of the three bars are lit. SUCCESS shares 3 with OTP, so all bars
    // stay lit. For ASSET, index is 2: bars i=0 and i=1 pass i+1 <= 2 and are lit, while i=2 stays
    // dim.
    val index = when (currentStep) {
        TransferStep.RECIPIENT -> 1
        TransferStep.ASSET -> 2
        TransferStep.OTP, TransferStep.SUCCESS -> 3
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (i in 0 until 3) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(4.dp)
                    .clip(RoundedCornerShape(50.dp))
                    .background(
                        if (i + 1 <= index) DashboardTheme.accentStrong
                        else Color.White.copy(alpha = 0.15f),
                    ),
            )
        }
    }
}

@Composable
private fun RecipientStep(uiState: WalletTransferUiState, viewModel: WalletTransferViewModel) {
    // The sender address comes from state set by bind and is shown read-only, shortened by
    // AddressFormat.ellipsis.
    FieldLabel("From")
    Text(
        text = AddressFormat.ellipsis(uiState.fromAddress),
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Monospace,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(fieldBg)
            .padding(12.dp),
    )

    FieldLabel("Recipient Address")
    // The field shows uiState.toAddress, so typed text appears only after updateToAddress writes
    // it back into state.
    OutlinedTextField(
        value = uiState.toAddress,
        onValueChange = viewModel::updateToAddress,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        textStyle = TextStyle(color = Color.White, fontSize = 14.sp, fontFamily = FontFamily.Monospace),
        placeholder = { Text("0x...", color = DashboardTheme.textMuted) },
        shape = RoundedCornerShape(12.dp),
        colors = fieldColors(),
    )

    // Any error stored in state shows just above the button.
    ErrorText(uiState.errorMessage)
    PrimaryButton(
        title = "Continue",
        onClick = viewModel::goToAssetStep,
    )
}

@Composable
private fun AssetStep(uiState: WalletTransferUiState, viewModel: WalletTransferViewModel) {
    FieldLabel("To")
    Text(
        text = AddressFormat.ellipsis(uiState.toAddress),
        color = Color.White,
        fontSize = 14.sp,
        fontFamily = FontFamily.Monospace,
    )

    // Menu open flags are local UI state, not part of uiState. They reset to closed whenever
    // AssetStep leaves composition, for example after a step change.
    var chainMenuOpen by remember { mutableStateOf(false) }
    FieldLabel("Network")
    Box {
        PickerRow(
            title = uiState.selectedChain?.name ?: "Select network",
            onClick = { chainMenuOpen = true },
        )
        DropdownMenu(expanded = chainMenuOpen, onDismissRequest = { chainMenuOpen = false }) {
            // Opens as an empty menu if chains is empty. Picking a chain closes the menu after
            // handing the choice to the view model.
            uiState.chains.forEach { chain ->
                DropdownMenuItem(
                    text = { Text(chain.name) },
                    onClick = {
                        viewModel.selectChain(chain)
                        chainMenuOpen = false
                    },
                )
            }
        }
    }

    var tokenMenuOpen by remember { mutableStateOf(false) }
    FieldLabel("Token")
    Box {
        // Selected token label joins symbol and formatted balance with a middle dot. For example,
        // USDC with balance 12.5 reads "USDC · 12.5", and the label falls back to a prompt while
        // nothing is selected.
        PickerRow(
            title = uiState.selectedToken?.let {
                "${it.token_symbol} \u00b7 ${it.balance_formatted}"
            } ?: "Select token",
            onClick = { tokenMenuOpen = true },
        )
        DropdownMenu(expanded = tokenMenuOpen, onDismissRequest = { tokenMenuOpen = false }) {
            uiState.balances.forEach { balance ->
                DropdownMenuItem(
                    text = { Text("${balance.token_symbol} \u00b7 ${balance.balance_formatted}") },
                    onClick = {
                        viewModel.selectToken(balance)
                        tokenMenuOpen = false
                    },
                )
            }
        }
    }

    FieldLabel("Amount")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(fieldBg)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The decimal keyboard is only a hint. Whatever is typed goes to updateAmount as a raw
        // string, and the borderless colours let the row's own fieldBg act as the field's surface.
        OutlinedTextField(
            value = uiState.amount,
            onValueChange = viewModel::updateAmount,
            singleLine = true,
            textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
            placeholder = { Text("0.00", color = DashboardTheme.textMuted) },
            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
            ),
            modifier = Modifier.weight(1f),
            colors = fieldColors(borderless = true),
        )
        // Max is a clickable pill; the amount it fills in comes from applyMaxAmount in the view
        // model.
        Text(
            text = "Max",
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .clip(RoundedCornerShape(50.dp))
                .background(Color.White)
                .clickable { viewModel.applyMaxAmount() }
                .padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }

    // Shown only when an estimate exists and its USD fee is non-empty. In "$$fee" the first $ is
    // literal and the second starts the template, so fee "0.42" renders "Est. gas: $0.42".
    uiState.gasEstimate?.estimated_fee_usd?.takeIf { it.isNotEmpty() }?.let { fee ->
        Text(
            text = "Est. gas: $$fee",
            color = DashboardTheme.textMuted,
            fontSize = 12.sp,
        )
    }

    ErrorText(uiState.errorMessage)
    // Disabled while isSubmitting, so a second tap can't call initiateTransfer again during the
    // request.
    PrimaryButton(
        title = if (uiState.isSubmitting) "Sending OTP..." else "Continue",
        enabled = !uiState.isSubmitting,
        onClick = viewModel::initiateTransfer,
    )
}

@Composable
private fun OtpStep(uiState: WalletTransferUiState, viewModel: WalletTransferViewModel, countdown: String) {
    // The user's email is appended in parentheses only when it is non-null.
    Text(
        text = "Check your email${uiState.userEmail?.let { " ($it)" } ?: ""} for a 6-digit code from wallet-app.example",
        color = DashboardTheme.textMuted,
        fontSize = 14.sp,
    )

    OutlinedTextField(
        value = uiState.otpCode,
        onValueChange = viewModel::updateOtpCode,
        singleLine = true,
        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
            keyboardType = KeyboardType.Number,
        ),
        textStyle = TextStyle(
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center,
        ),
        placeholder = {
            Text("______", color = DashboardTheme.textMuted, fontSize = 28.sp, fontFamily = FontFamily.Monospace)
        },
        shape = RoundedCornerShape(12.dp),
        colors = fieldColors(),
        modifier = Modifier.fillMaxWidth(),
    )

    // An empty countdown string hides the expiry line entirely.
    if (countdown.isNotEmpty()) {
        Text(
            text = "Expires in $countdown",
            color = DashboardTheme.textMuted,
            fontSize = 12.sp,
        )
    }

    ErrorText(uiState.errorMessage)
    // Enabled only when no request is in flight and otpCode is exactly 6 characters long. With 5
    // characters typed it stays dimmed and ignores taps.
    PrimaryButton(
        title = if (uiState.isSubmitting) "Confirming..." else "Confirm",
        enabled = !uiState.isSubmitting && uiState.otpCode.length == 6,
        onClick = viewModel::verifyOtp,
    )
}

@Composable
private fun SuccessStep(
    uiState: WalletTransferUiState,
    onDismiss: () -> Unit,
    viewModel: WalletTransferViewModel,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
    ) {
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = DashboardTheme.moneyGreen,
            modifier = Modifier.size(56.dp),
        )
        Text(
            text = "Transfer Successful",
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // The transaction hash line appears only when state holds one, shortened like the
        // addresses.
        uiState.txHash?.let { hash ->
            Text(
                text = AddressFormat.ellipsis(hash),
                color = DashboardTheme.textMuted,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
            )
        }
        // Done resets the view model before closing, the same as the header X.
        PrimaryButton(
            title = "Done",
            onClick = {
                viewModel.reset()
                onDismiss()
            },
        )
    }
}

@Composable
private fun FieldLabel(text: String) {
    Text(text = text, color = DashboardTheme.textMuted, fontSize = 12.sp)
}

@Composable
private fun PickerRow(title: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(fieldBg)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier.weight(1f),
        )
        Icon(
            Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            tint = DashboardTheme.textMuted,
            modifier = Modifier.size(16.dp),
        )
    }
}

@Composable
private fun ErrorText(message: String?) {
    // A null message renders nothing, so no space is reserved when there is no error.
    if (message != null) {
        Text(text = message, color = DashboardTheme.moneyRed, fontSize = 12.sp)
    }
}

@Composable
private fun PrimaryButton(title: String, enabled: Boolean = true, onClick: () -> Unit) {
    Text(
        text = title,
        color = if (enabled) Color.Black else Color.Black.copy(alpha = 0.4f),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (enabled) Color.White else Color.White.copy(alpha = 0.6f))
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 14.dp),
    )
}

@Composable
private fun fieldColors(borderless: Boolean = false): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = if (borderless) Color.Transparent else DashboardTheme.accentStrong,
    unfocusedBorderColor = if (borderless) Color.Transparent else Color.White.copy(alpha = 0.12f),
    focusedContainerColor = if (borderless) Color.Transparent else fieldBg,
    unfocusedContainerColor = if (borderless) Color.Transparent else fieldBg,
    cursorColor = DashboardTheme.accentStrong,
)
