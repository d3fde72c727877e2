// Stand-in for the wallet-connection SDK's modal navigation (com.valtatix.appkit.ui), which no registry
// serves: one connect screen, shown over the screen that opened it (which stays composed, as under
// the SDK's sheet), where the user approves or rejects a session with StandInWallet.
package com.valtatix.appkit.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.dialog
import com.valtatix.appkit.client.AppKit
import com.valtatix.wallet.StandInWallet

private const val CONNECT_ROUTE = "appkit_connect"

fun NavGraphBuilder.appKitGraph(navController: NavController) {
    dialog(CONNECT_ROUTE) {
        val close = { navController.popBackStack(CONNECT_ROUTE, inclusive = true) }
        ConnectScreen(
            onConnect = { close(); AppKit.approveSession() },
            onCancel = { close(); AppKit.rejectSession() },
        )
    }
}

/** Opens the connect screen of [appKitGraph]; a failure to get there goes to [onError]. */
fun NavController.openAppKit(
    @Suppress("UNUSED_PARAMETER") shouldOpenChooseNetwork: Boolean,
    onError: (Throwable) -> Unit,
) {
    try {
        navigate(CONNECT_ROUTE)
    } catch (t: Throwable) {
        onError(t)
    }
}

@Composable
private fun ConnectScreen(onConnect: () -> Unit, onCancel: () -> Unit) {
    BackHandler(onBack = onCancel)
    Surface(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Connect wallet", style = MaterialTheme.typography.titleLarge)
            Text("Stand-in Wallet")
            Text(StandInWallet.address, style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(onClick = onCancel) { Text("Cancel") }
                Button(onClick = onConnect) { Text("Connect") }
            }
        }
    }
}
