/*
 * Shows a full-screen dialog that runs a wallet sign-in through ValtatixWalletLoginService and
 * then finishes it against the backend. On first composition it starts the service's wallet login.
 * When the service calls back with an address, message and signature, the sheet passes them to
 * AuthRepository.loginWithWeb3, records the address on WalletConnectManager and
 * WalletSigningSession, reports the result and closes. Status text, error and running flag come
 * from the service's shared state and are combined with local loading and error state. While
 * either side is busy the dialog cannot be closed, and leaving composition resets the service.
 */
package com.dormevia.app.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.auth.LoginResult
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.wallet.ValtatixWalletLoginService
import com.dormevia.app.core.wallet.WalletConnectManager
import com.dormevia.app.core.wallet.WalletSigningMethod
import com.dormevia.app.core.wallet.WalletSigningSession
import com.dormevia.app.ui.theme.DashboardTheme
import kotlinx.coroutines.launch

/**
 * Dark backdrop for the whole dialog, which fills the screen because the platform default width is
 * turned off below.
 */
private val WalletLoginBackground = Color(0xFF0A0A12)

@Composable
fun ValtatixWalletLoginSheet(
    authRepository: AuthRepository,
    walletConnect: WalletConnectManager,
    signingSession: WalletSigningSession,
    onDismiss: () -> Unit,
    onSuccess: (LoginResult) -> Unit,
) {
    TrackCrashlyticsScreen("ValtatixWalletLogin")
    // These three values belong to the service, not to this sheet; reading them as Compose state
    // makes the dialog recompose whenever the service updates them.
    val status by ValtatixWalletLoginService.status.collectAsState()
    val serviceError by ValtatixWalletLoginService.errorMessage.collectAsState()
    val isRunning by ValtatixWalletLoginService.isRunning.collectAsState()
    // Remembered flag that limits the automatic start to once while this remembered value lives.
    var didStart by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var loginError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // A local backend failure takes precedence: if loginError and serviceError are both set, only
    // loginError is shown. Clearing loginError lets the service message show again.
    val displayError = loginError ?: serviceError
    // True while the backend exchange runs or the service reports it is running; it drives the
    // spinner and blocks every way of closing the sheet.
    val busy = loading || isRunning

    // Resets the shared service whenever the sheet leaves composition, whether that follows a
    // successful login, the close button or an outside dismissal.
    DisposableEffect(Unit) {
        onDispose { ValtatixWalletLoginService.reset() }
    }

    LaunchedEffect(Unit) {
        if (!didStart) {
            didStart = true
            // The success callback hands work to the composable's coroutine scope because
            // loginWithWeb3 suspends; that scope is cancelled if the sheet leaves composition
            // before the call returns.
            ValtatixWalletLoginService.startWalletLogin(
                onSuccess = { address, message, signature ->
                    scope.launch {
                        loading = true
                        loginError = null
                        try {
                            val result = authRepository.loginWithWeb3(address, message, signature)
                            // Reached only after loginWithWeb3 returns. If it throws, the address
                            // is not stored, nothing is recorded, and the exception's message is
                            // shown instead.
                            walletConnect.connectedAddress = address
                            signingSession.recordLogin(WalletSigningMethod.WALLET_CONNECT, address)
                            // Runs before onDismiss, so the caller receives the LoginResult before
                            // the sheet is asked to close.
                            onSuccess(result)
                            onDismiss()
                        } catch (error: Exception) {
                            // error.message can be null. In that case displayError falls back to
                            // the service's own message, if it has one.
                            loginError = error.message
                        } finally {
                            // Clears loading on both success and failure, so busy reflects only
                            // isRunning afterwards.
                            loading = false
                        }
                    }
                },
                onError = { loginError = it },
            )
        }
    }

    Dialog(
        onDismissRequest = { if (!busy) onDismiss() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(WalletLoginBackground),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(
                        onClick = { if (!busy) onDismiss() },
                        enabled = !busy,
                    ) {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Close",
                            tint = Color.White,
                        )
                    }
                    // Weight 1f stretches the title across the row. The 48 dp end padding offsets
                    // the close button on the left so the title sits roughly centered.
                    Text(
                        text = "Connect Wallet",
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 48.dp),
                        color = Color.White,
                        fontSize = 17.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (busy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(36.dp),
                                color = Color.White,
                                strokeWidth = 3.dp,
                            )
                        }
                        // The service's status text is always shown, with or without an error.
                        Text(
                            text = status,
                            color = Color.White.copy(alpha = 0.85f),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The recovery buttons appear only while there is an error to show.
                        if (displayError != null) {
                            Text(
                                text = displayError,
                                color = DashboardTheme.moneyRed,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            TextButton(
                                onClick = {
                                    loginError = null
                                    ValtatixWalletLoginService.startWalletLogin(
                                        onSuccess = { address, message, signature ->
                                            scope.launch {
                                                loading = true
                                                try {
                                                    val result = authRepository.loginWithWeb3(address, message, signature)
                                                    walletConnect.connectedAddress = address
                                                    signingSession.recordLogin(WalletSigningMethod.WALLET_CONNECT, address)
                                                    onSuccess(result)
                                                    onDismiss()
                                                } catch (error: Exception) {
                                                    loginError = error.message
                                                } finally {
                                                    loading = false
                                                }
                                            }
                                        },
                                        onError = { loginError = it },
                                    )
                                },
                            ) {
                                Text("Try again", color = Color.White)
                            }
                            TextButton(
                                onClick = {
                                    loginError = null
                                    walletConnect.connectedAddress = null
                                    ValtatixWalletLoginService.disconnectAndRestart()
                                },
                            ) {
                                Text("Reopen wallet list", color = Color.White.copy(alpha = 0.7f))
                            }
                        }
                    }
                }
            }
        }
    }
}
