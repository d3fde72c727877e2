/*
 * Completes a WalletConnect login from an address, message and signature the caller already
 * obtained: the repository verifies them, the connection and signing session store the address,
 * and completeLogin finishes the session.
 */
package com.dormevia.app.feature.auth

import androidx.compose.runtime.MutableState

import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.wallet.WalletConnectManager
import com.dormevia.app.core.wallet.WalletSigningMethod
import com.dormevia.app.core.wallet.WalletSigningSession

internal suspend fun loginWithWalletConnect(
    viewModel: LoginViewModel,
    authRepository: AuthRepository,
    address: String,
    message: String,
    signature: String,
    walletConnect: WalletConnectManager,
    signingSession: WalletSigningSession,
    loading: MutableState<Boolean>,
    appState: AppState,
    onAuthenticated: () -> Unit,
    isRootLogin: Boolean,
    onDismiss: () -> Unit,
    error: MutableState<String?>,
) {
    loading.value = true
    try {
        viewModel.trackWalletLogin("walletconnect")
        // If the backend rejects the signature this throws, so the connected address and signing
        // session are left unchanged.
        val result = authRepository.loginWithWeb3(address, message, signature)
        walletConnect.connectedAddress = address
        signingSession.recordLogin(WalletSigningMethod.WALLET_CONNECT, address)
        completeLogin(appState = appState, onAuthenticated = onAuthenticated, isRootLogin = isRootLogin, onDismiss = onDismiss, result = result)
        viewModel.trackWalletLoginSuccess("walletconnect")
    } catch (e: Exception) {
        error.value = e.message
    } finally {
        // It is reset in finally, so the loading indicator clears even when login fails.
        loading.value = false
    }
}
