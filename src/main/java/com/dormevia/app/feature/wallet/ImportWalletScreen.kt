package com.dormevia.app.feature.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.wallet.WalletQRScanParser
import com.dormevia.app.ui.theme.DashboardTheme
import kotlinx.coroutines.launch

/**
 * Imports a private key or mnemonic into the device's secure storage. With [onWalletSelected] set
 * the new wallet is handed back for sign-in; otherwise the screen closes shortly after the import.
 */
@Composable
fun ImportWalletScreen(
    onBack: () -> Unit,
    onWalletSelected: ((String) -> Unit)? = null,
    viewModel: WalletViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("ImportWallet")
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    var type by remember { mutableStateOf(ImportWalletType.PRIVATE_KEY) }
    var secret by remember { mutableStateOf("") }
    var alias by remember { mutableStateOf("") }
    var imported by remember { mutableStateOf(false) }
    var scanning by remember { mutableStateOf(false) }
    var scanRefused by remember { mutableStateOf(false) }
    var mismatch by remember { mutableStateOf<ScanMismatchAlert?>(null) }

    if (scanning) {
        WalletQRCodeScannerScreen(
            onScanned = { raw ->
                scanning = false
                val parsed = WalletQRScanParser.parse(raw)
                scanRefused = parsed == null
                val scanned = parsed?.kind?.importType()
                when {
                    parsed == null -> {}
                    scanned == type -> secret = parsed.secret
                    else -> mismatch = ScanMismatchAlert(
                        "This QR code holds a ${scanned?.label()}, but ${type.label()} is chosen. Import it as a ${scanned?.label()}?",
                        parsed,
                    )
                }
            },
            onClose = { scanning = false },
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF050709))
            .statusBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        WalletScreenHeader("Import Wallet", onBack)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ImportWalletType.entries.forEach { option ->
                FilterChip(
                    selected = type == option,
                    onClick = { type = option },
                    label = { Text(option.label()) },
                )
            }
        }
        OutlinedTextField(
            value = secret,
            onValueChange = { secret = it },
            label = { Text(if (type == ImportWalletType.PRIVATE_KEY) "Private key" else "Mnemonic phrase") },
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedButton(onClick = { scanning = true }, modifier = Modifier.fillMaxWidth()) { Text("Scan QR Code") }
        if (scanRefused) Text("This QR code holds neither a private key nor a 12-24 word phrase.", color = DashboardTheme.moneyRed, fontSize = 13.sp)
        OutlinedTextField(
            value = alias,
            onValueChange = { alias = it },
            label = { Text("Wallet name (optional)") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        error?.let { Text(it, color = DashboardTheme.moneyRed, fontSize = 13.sp) }
        if (imported) Text("Wallet imported", color = DashboardTheme.moneyGreen)
        Button(
            onClick = {
                viewModel.importWallet(type, secret.trim(), alias.trim().ifBlank { null }, context as FragmentActivity) { wallet ->
                    imported = true
                    secret = ""
                    if (onWalletSelected != null) {
                        onWalletSelected(wallet.id)
                    } else {
                        scope.launch { awaitImportDismiss(viewModel, onBack) }
                    }
                }
            },
            enabled = !loading && secret.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (loading) CircularProgressIndicator(color = Color.White) else Text("Import")
        }
    }
    mismatch?.let { alert ->
        AlertDialog(
            onDismissRequest = { mismatch = null },
            confirmButton = {
                TextButton(onClick = {
                    type = alert.parsed.kind.importType()
                    secret = alert.parsed.secret
                    mismatch = null
                }) { Text("Use It") }
            },
            dismissButton = { TextButton(onClick = { mismatch = null }) { Text("Cancel") } },
            title = { Text("Different wallet type") },
            text = { Text(alert.message) },
        )
    }
}

private fun ImportWalletType.label() = if (this == ImportWalletType.PRIVATE_KEY) "Private Key" else "Mnemonic"

private fun WalletQRScanParser.DetectedKind.importType() =
    if (this == WalletQRScanParser.DetectedKind.PRIVATE_KEY) ImportWalletType.PRIVATE_KEY else ImportWalletType.MNEMONIC
