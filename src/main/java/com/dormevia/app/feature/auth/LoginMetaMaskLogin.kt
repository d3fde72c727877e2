/*
 * Logs in through MetaMask: the connect service returns a signed address, message and signature,
 * the repository exchanges them for an auth result, and completeLogin finishes the session.
 */
package com.dormevia.app.feature.auth

import androidx.compose.runtime.MutableState

import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.wallet.MetaMaskConnectService
import com.dormevia.app.core.wallet.WalletSigningMethod
import com.dormevia.app.core.wallet.WalletSigningSession

internal suspend fun loginWithMetaMask(
    viewModel: LoginViewModel,
    authRepository: AuthRepository,
    signingSession: WalletSigningSession,
    loading: MutableState<Boolean>,
    metaMaskLoginActive: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    appState: AppState,
    onAuthenticated: () -> Unit,
    isRootLogin: Boolean,
    onDismiss: () -> Unit,
    error: MutableState<String?>,
) {
    loading.value = true
    metaMaskLoginActive.value = true
    try {
        viewModel.trackWalletLogin("metamask")
        // This suspends until the wallet returns a signature, and a rejection or failure throws
        // and skips every later step.
        val signed = MetaMaskConnectService.login()
        statusMessage.value = "签名成功，正在登录…"
        val result = authRepository.loginWithWeb3(signed.address, signed.message, signed.signature)
        // The wallet is recorded only after the backend accepts the signature, so the signing
        // session never holds a wallet whose login failed here.
        signingSession.recordLogin(WalletSigningMethod.METAMASK, signed.address)
        completeLogin(appState = appState, onAuthenticated = onAuthenticated, isRootLogin = isRootLogin, onDismiss = onDismiss, result = result)
        viewModel.trackWalletLoginSuccess("metamask")
    } catch (e: Exception) {
        error.value = e.message
    } finally {
        loading.value = false
        // It is cleared in finally, so the MetaMask flag is reset whatever the outcome.
        metaMaskLoginActive.value = false
    }
}
