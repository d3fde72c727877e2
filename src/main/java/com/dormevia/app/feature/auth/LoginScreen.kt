/*
 * Shows the sign-in screen with email code, Google, X, LinkedIn, Discord, WalletConnect, MetaMask
 * and wallet-on-device sign-in. Every path that finishes on this screen goes through
 * completeLogin, which stores the session in AppState and then leaves through onAuthenticated for
 * the root flow or through onDismiss otherwise. Screen-level MutableState holders for loading,
 * error, social progress and MetaMask progress are passed into the sign-in functions, and while
 * any of them is set, busy disables every button. The sign-in work runs in the composition's
 * coroutine scope. A local wallet picked on another screen returns through
 * preSelectedLocalWalletId.
 */
package com.dormevia.app.feature.auth

import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.auth.LoginResult
import com.dormevia.app.core.auth.OAuthSession
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.wallet.EVMWalletCrypto
import com.dormevia.app.core.wallet.WalletSigningMethod
import com.dormevia.app.feature.account.DiscordLoginDialog
import com.dormevia.app.ui.theme.DashboardTheme
import kotlinx.coroutines.launch

/**
 * Applies the signed-in session. A root login moves on through [onAuthenticated]; a login opened
 * on top of another screen returns there through [onDismiss].
 */
internal fun completeLogin(
    appState: AppState,
    onAuthenticated: () -> Unit,
    isRootLogin: Boolean,
    onDismiss: () -> Unit,
    result: LoginResult,
) {
    // The session is applied before leaving, so the next screen already sees the signed-in user.
    appState.applySession(result.user, result.accessToken)
    // Navigation belongs on the main thread: a sign-in that resumed elsewhere hands it over, so it
    // can't race the nav host resetting its graph for the new session.
    val leave = if (isRootLogin) onAuthenticated else onDismiss
    // On the main thread the exit runs at once. From any other thread it is posted and runs after
    // this call returns.
    if (Looper.myLooper() == Looper.getMainLooper()) leave() else Handler(Looper.getMainLooper()).post(leave)
}

/**
 * Signs the login message with a wallet kept on this device (unlocked by the device prompt) and
 * signs in with it.
 */
internal suspend fun loginWithLocalWallet(
    viewModel: LoginViewModel,
    walletId: String,
    activity: FragmentActivity,
    loading: MutableState<Boolean>,
    appState: AppState,
    onAuthenticated: () -> Unit,
    isRootLogin: Boolean,
    onDismiss: () -> Unit,
    error: MutableState<String?>,
) {
    // Loading is raised and the old error cleared before any work, so a stale message doesn't sit
    // beside the new attempt.
    loading.value = true
    error.value = null
    try {
        viewModel.trackWalletLogin("local")
        // A missing wallet throws into the catch below and shows "Wallet not found".
        val wallet = viewModel.walletStorage.getWallet(walletId) ?: throw IllegalStateException("Wallet not found")
        // The checksummed address is used both in the signed message and in the login request, so
        // the server gets the exact string that was signed.
        val address = EVMWalletCrypto.toChecksumAddress(wallet.address)
        // The activity lets key resolution show the device prompt, and a cancelled or failed
        // prompt ends in the catch.
        val privateKey = viewModel.walletStorage.resolvePrivateKeyHex(walletId, activity)
        val message = EVMWalletCrypto.evmSignMessage(address)
        val signature = EVMWalletCrypto.signPersonalMessage(privateKey, message)
        val result = viewModel.authRepository.loginWithLocalWallet(address, message, signature)
        // The LOCAL signing method is recorded only after the server accepted the login.
        viewModel.signingSession.recordLogin(WalletSigningMethod.LOCAL, address)
        completeLogin(appState = appState, onAuthenticated = onAuthenticated, isRootLogin = isRootLogin, onDismiss = onDismiss, result = result)
        viewModel.trackWalletLoginSuccess("local")
    } catch (e: Exception) {
        error.value = e.message
    } finally {
        // Loading is cleared on both the success path and the failure path.
        loading.value = false
    }
}

@Composable
fun LoginScreen(
    appState: AppState,
    isRootFlow: Boolean,
    onLoginSuccess: () -> Unit,
    onBack: () -> Unit,
    onNavigateToImportWallet: () -> Unit,
    onNavigateToManageWallet: () -> Unit,
    preSelectedLocalWalletId: String? = null,
    onPreSelectedLocalWalletConsumed: () -> Unit = {},
    viewModel: LoginViewModel = hiltViewModel(),
) {
    TrackCrashlyticsScreen("Login")
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val socialLoading = remember { mutableStateOf<SocialProvider?>(null) }
    val metaMaskLoginActive = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf<String?>(null) }
    val email = remember { mutableStateOf("") }
    val otp = remember { mutableStateOf("") }
    val otpSent = remember { mutableStateOf(false) }
    val sheetError = remember { mutableStateOf<String?>(null) }
    var showWalletConnect by remember { mutableStateOf(false) }
    var showDiscord by remember { mutableStateOf(false) }
    // Any of the three progress flags disables all sign-in buttons and shows the spinner.
    val busy = loading.value || socialLoading.value != null || metaMaskLoginActive.value

    // The Google result arrives in this callback and is handled in a coroutine with the same
    // shared state holders as the other paths.
    val googleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        scope.launch {
            loginWithGoogle(
                viewModel, viewModel.googleSignIn, result, viewModel.authRepository, socialLoading, loading, error,
                appState, onLoginSuccess, isRootFlow, onBack,
            )
        }
    }

    // A wallet picked on the manage/import screens comes back here once and is signed in with.
    LaunchedEffect(preSelectedLocalWalletId) {
        // A null id does nothing.
        val walletId = preSelectedLocalWalletId ?: return@LaunchedEffect
        // Telling the caller first clears the id, so the same wallet isn't signed in twice when
        // the effect runs again.
        onPreSelectedLocalWalletConsumed()
        // Consuming resets this effect's key, which would cancel it: the sign-in runs in the screen's scope.
        scope.launch {
            // The screen's context is used as the FragmentActivity for the device prompt.
            loginWithLocalWallet(
                viewModel, walletId, context as FragmentActivity, loading, appState, onLoginSuccess, isRootFlow, onBack, error,
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF050709))
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Back appears only when the screen was opened on top of another, because a root login has
        // nowhere to return to.
        if (!isRootFlow) {
            TextButton(onClick = onBack, modifier = Modifier.align(Alignment.Start)) { Text("Back", color = Color.White) }
        }
        Text("Sign In", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)

        OutlinedTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        if (otpSent.value) {
            OutlinedTextField(
                value = otp.value,
                onValueChange = { value -> otp.value = value.filter { it.isDigit() }.take(6) },
                label = { Text("Verification code") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            // Verify is enabled only when exactly six digits are entered and nothing is busy.
            LoginButton("Verify", enabled = !busy && otp.value.length == 6) {
                scope.launch {
                    verifyEmailOtp(
                        onSuccess = { completeLogin(appState, onLoginSuccess, isRootFlow, onBack, it) },
                        onVerifyOtp = { address, code -> viewModel.authRepository.verifyEmailOtp(address, code) },
                        onError = { error.value = it },
                        loading = loading, sheetError = sheetError, email = email, otp = otp,
                    )
                }
            }
        }
        // The same button sends the first code and, once a code has been sent, resends it.
        LoginButton(if (otpSent.value) "Resend Code" else "Continue with Email", enabled = !busy && email.value.isNotBlank()) {
            scope.launch {
                sendEmailOtp(
                    onSendOtp = { viewModel.authRepository.requestEmailOtp(it) },
                    onError = { error.value = it },
                    loading = loading, sheetError = sheetError, email = email, otpSent = otpSent,
                )
            }
        }

        LoginButton("Continue with Google", enabled = !busy) {
            // The chooser result comes back through googleLauncher above.
            googleLauncher.launch(viewModel.googleSignIn.getSignInIntent())
        }
        LoginButton("Continue with X", enabled = !busy) {
            // socialLoading is set before the coroutine starts, so the buttons are disabled at
            // once, within the same tap.
            socialLoading.value = SocialProvider.TWITTER
            viewModel.trackSocialLogin("twitter")
            scope.launch {
                twitterLogin(viewModel, context, viewModel.socialAuth, error, loading, appState, onLoginSuccess, isRootFlow, onBack, socialLoading)
            }
        }
        // The LinkedIn callback returns through the app's deep link, which signs in from MainActivity.
        LoginButton("Continue with LinkedIn", enabled = !busy) {
            viewModel.trackSocialLogin("linkedin")
            // Only the auth page opens here. No busy flag is set, so the screen stays usable while
            // the browser is open.
            OAuthSession.open(context, viewModel.socialAuth.linkedInAuthUrl())
        }
        LoginButton("Continue with Discord", enabled = !busy) {
            viewModel.trackSocialLogin("discord")
            // The Discord dialog below handles the rest of the sign-in.
            showDiscord = true
        }
        LoginButton("WalletConnect", enabled = !busy) {
            viewModel.trackWalletLogin("walletconnect")
            // The WalletConnect sheet below takes over and calls completeLogin on success.
            showWalletConnect = true
        }
        LoginButton("MetaMask", enabled = !busy) {
            scope.launch {
                // The MetaMask path gets its own active flag and the status message, so its
                // progress shows under the buttons.
                loginWithMetaMask(
                    viewModel, viewModel.authRepository, viewModel.signingSession, loading, metaMaskLoginActive, statusMessage,
                    appState, onLoginSuccess, isRootFlow, onBack, error,
                )
            }
        }
        // A wallet chosen on the manage screen returns here through preSelectedLocalWalletId.
        LoginButton("Use a Wallet on This Device", enabled = !busy, onClick = onNavigateToManageWallet)
        LoginButton("Import Wallet", enabled = !busy, onClick = onNavigateToImportWallet)

        // One spinner stands for every busy state.
        if (busy) CircularProgressIndicator(color = Color.White)
        statusMessage.value?.let { Text(it, color = DashboardTheme.textMuted, fontSize = 13.sp) }
        error.value?.let { Text(it, color = DashboardTheme.moneyRed, fontSize = 13.sp) }
    }

    // The sheet is drawn outside the scrolling Column, over the screen.
    if (showWalletConnect) {
        ValtatixWalletLoginSheet(
            authRepository = viewModel.authRepository,
            walletConnect = viewModel.walletConnect,
            signingSession = viewModel.signingSession,
            onDismiss = { showWalletConnect = false },
            onSuccess = { result ->
                viewModel.trackWalletLoginSuccess("walletconnect")
                completeLogin(appState, onLoginSuccess, isRootFlow, onBack, result)
            },
        )
    }
    if (showDiscord) {
        // Each outcome closes the dialog first. A returned code is then exchanged for a session in
        // the screen's scope.
        DiscordLoginDialog(
            authUrl = viewModel.socialAuth.discordAuthUrl(),
            onResult = { code ->
                showDiscord = false
                scope.launch {
                    loading.value = true
                    try {
                        // The exchanged session goes straight into completeLogin, and success is
                        // tracked only if that call doesn't throw.
                        completeLogin(appState, onLoginSuccess, isRootFlow, onBack, viewModel.socialAuth.exchangeSocialCode("discord", code))
                        viewModel.trackWalletLoginSuccess("discord")
                    } catch (e: Exception) {
                        // A failed exchange shows its message in the screen's error text.
                        error.value = e.message
                    } finally {
                        loading.value = false
                    }
                }
            },
            onCancel = { showDiscord = false },
            onError = {
                showDiscord = false
                error.value = it
            },
        )
    }
}

@Composable
private fun LoginButton(title: String, enabled: Boolean, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
        // Disabled buttons switch to muted text, because the text color is set by hand here.
        Text(title, color = if (enabled) Color.White else DashboardTheme.textMuted)
    }
}
