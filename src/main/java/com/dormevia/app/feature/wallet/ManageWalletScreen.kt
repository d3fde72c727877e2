/*
 * Shows the wallets stored on the device as a list of cards, each of which can be renamed, copied,
 * revealed or deleted, and also used when a selection callback is given. Every row shares three
 * pieces of screen-level state: the id of the wallet being renamed, the alias draft in the editor,
 * and a title-and-secret pair that opens a dialog when set. The wallet list and the error text
 * come from the view model's flows, and refresh runs once when the screen enters composition. Row
 * buttons pass the view model, the context and this shared state to handler helpers, so at most
 * one row shows the rename editor at a time.
 */
package com.dormevia.app.feature.wallet

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.util.AddressFormat
import com.dormevia.app.core.wallet.StoredWalletItem
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Puts the text on the system clipboard as a plain-text clip under the given label, replacing
 * whatever clip was there before.
 */
internal fun Context.copyToClipboard(label: String, text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * Lists the wallets kept on this device. With [onWalletSelected] set (opened from login) each row
 * can be picked for sign-in.
 */
@Composable
fun ManageWalletScreen(
    onBack: () -> Unit,
    onImportWallet: () -> Unit,
    onWalletSelected: ((String) -> Unit)? = null,
    viewModel: WalletViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("ManageWallet")
    val context = LocalContext.current
    val wallets by viewModel.wallets.collectAsState()
    val error by viewModel.error.collectAsState()
    // Each row compares its own id with this one value, so only one wallet can be in rename mode
    // at a time; null means no editor is open.
    val editingId = remember { mutableStateOf<String?>(null) }
    // The alias draft is held at screen level, not inside the row, so it is not lost when the
    // edited row scrolls out of the lazy list and back.
    val editingAlias = remember { mutableStateOf("") }
    // A non-null pair of dialog title and secret text opens the reveal dialog below; setting it
    // back to null closes the dialog.
    val revealedSecret = remember { mutableStateOf<Pair<String, String>?>(null) }

    // Keyed on Unit, so the wallet list reloads once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF050709))
            .statusBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        WalletScreenHeader("Manage Wallets", onBack)
        // An error shows its text and a Dismiss button; clearing the error through the view model
        // removes both.
        error?.let {
            Text(it, color = DashboardTheme.moneyRed, fontSize = 13.sp)
            TextButton(onClick = viewModel::clearError) { Text("Dismiss", color = DashboardTheme.textMuted) }
        }
        // On an empty list the message sits above an empty LazyColumn, which still takes the
        // weighted space, so the import button stays at the bottom.
        if (wallets.isEmpty()) {
            Text("No wallets on this device yet.", color = DashboardTheme.textMuted)
        }
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows are keyed by wallet id, and Compose requires these keys to be unique within the
            // list; the key keeps each row's identity stable when wallets are added or removed.
            items(wallets, key = { it.id }) { wallet ->
                WalletRow(wallet, viewModel, context, editingId, editingAlias, revealedSecret, onWalletSelected)
            }
        }
        TextButton(onClick = onImportWallet, modifier = Modifier.fillMaxWidth()) {
            Text("Import Wallet", color = DashboardTheme.accentStrong)
        }
        if (wallets.isNotEmpty()) {
            // The bulk delete casts the current context to FragmentActivity, so the screen must be
            // hosted in one. The button is hidden when the list is empty.
            TextButton(
                onClick = { viewModel.deleteAllWallets(context as FragmentActivity) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Delete All Wallets", color = DashboardTheme.moneyRed)
            }
        }
    }

    // Drawn after the column, outside its layout. Both the Close button and a dismiss request
    // clear the shared pair, which removes the dialog.
    revealedSecret.value?.let { (title, secret) ->
        AlertDialog(
            onDismissRequest = { revealedSecret.value = null },
            confirmButton = { TextButton(onClick = { revealedSecret.value = null }) { Text("Close") } },
            title = { Text(title) },
            text = { Text(secret, fontFamily = FontFamily.Monospace) },
        )
    }
}

/**
 * Renders one wallet card: either the inline alias editor or the alias text, then the shortened
 * address and a row of actions. The editor shows only while the shared editingId equals this
 * wallet's id. Save, Cancel and Rename all work through that same shared state.
 */
@Composable
private fun WalletRow(
    wallet: StoredWalletItem,
    viewModel: WalletViewModel,
    context: Context,
    editingId: MutableState<String?>,
    editingAlias: MutableState<String>,
    revealedSecret: MutableState<Pair<String, String>?>,
    onWalletSelected: ((String) -> Unit)?,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(DashboardTheme.glassSurface, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (editingId.value == wallet.id) {
            OutlinedTextField(
                value = editingAlias.value,
                onValueChange = SetAliasText(editingAlias),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row {
                TextButton(onClick = SaveAlias(viewModel, wallet, editingAlias, editingId)) { Text("Save") }
                TextButton(onClick = ClearEditingId(editingId)) { Text("Cancel") }
            }
        } else {
            // A wallet with no alias shows the default alias derived from its address.
            Text(
                wallet.alias ?: StoredWalletItem.defaultAlias(wallet.address),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Text(AddressFormat.ellipsis(wallet.address), color = DashboardTheme.textMuted, fontFamily = FontFamily.Monospace, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // The Use button appears only when the screen was opened with a selection callback.
            if (onWalletSelected != null) {
                TextButton(onClick = SelectWallet(onWalletSelected, wallet)) { Text("Use", color = DashboardTheme.accentStrong) }
            }
            TextButton(onClick = CopyAddress(context, wallet)) { Text("Copy") }
            TextButton(onClick = BeginEditWallet(wallet, editingId, editingAlias)) { Text("Rename") }
            TextButton(onClick = RevealSecret(viewModel, wallet, context, revealedSecret)) { Text("Reveal") }
            TextButton(onClick = DeleteWallet(viewModel, wallet, context)) { Text("Delete", color = DashboardTheme.moneyRed) }
        }
    }
}

/**
 * Puts a back arrow and a title in one row. The arrow is the auto-mirrored icon, so it points the
 * other way in right-to-left layouts.
 */
@Composable
internal fun WalletScreenHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back", tint = Color.White)
        }
        Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
    }
}
