package com.dormevia.app.feature.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
                    label = { Text(if (option == ImportWalletType.PRIVATE_KEY) "Private Key" else "Mnemonic") },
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
}
