/*
 * Runs a wallet sign-in that ends in a personal signature over a generated message.
 * `startWalletLogin` stores the caller's callbacks and either reuses an account that already has a
 * live session or opens the connect screen. When a session is approved, `completeSignIn` resolves
 * the address, waits for the session, builds the message and requests the signature. Progress,
 * errors and the running state are published as state flows. `signing` allows one signing pass at
 * a time, and `signInGeneration` lets a pass started before a `reset` or restart drop its outcome.
 */
package com.dormevia.app.core.wallet

import android.util.Log
import com.valtatix.appkit.client.AppKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ValtatixWalletLoginService {
    private const val TAG = "ValtatixWalletLogin"
    /**
     * `SupervisorJob` keeps one failed launch from cancelling the others, and the main dispatcher
     * keeps the plain vars below on one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var onSuccess: ((walletAddress: String, signMessage: String, signature: String) -> Unit)? = null
    private var onError: ((message: String) -> Unit)? = null
    private var signing = false
    /**
     * Each `reset` and `startWalletLogin` bumps this counter, and a signing pass compares the
     * value it captured against it before calling back.
     */
    private var signInGeneration = 0

    private val _status = MutableStateFlow("Opening wallet…")
    val status: StateFlow<String> = _status.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _isRunning = MutableStateFlow(false)
    val isRunning: StateFlow<Boolean> = _isRunning.asStateFlow()

    fun reset() {
        signing = false
        // Bumping the counter makes any signing pass still waiting on the wallet discard its
        // result instead of calling the cleared callbacks.
        signInGeneration++
        onSuccess = null
        onError = null
        _isRunning.value = false
        _status.value = "Opening wallet…"
        _errorMessage.value = null
    }

    fun startWalletLogin(
        onSuccess: (walletAddress: String, signMessage: String, signature: String) -> Unit,
        onError: (message: String) -> Unit,
    ) {
        this.onSuccess = onSuccess
        this.onError = onError
        signing = false
        signInGeneration++
        _errorMessage.value = null
        _isRunning.value = true

        ValtatixAppKitConfigurator.setLoginSessionNamespaces()

        // Reuse an already connected wallet only when it also has a live session
        val existingAccount = try {
            val account = AppKit.account
            if (account != null && AppKit.session != null) account else null
        } catch (_: Throwable) {
            null
        }

        if (existingAccount != null) {
            _status.value = "Wallet connected. Requesting a new sign-in signature…"
            scope.launch {
                delay(150)
                completeSignIn(existingAccount.address)
            }
            return
        }

        _status.value = "Choose a wallet…"
        AppKitNavigationHolder.openConnect()
    }

    fun disconnectAndRestart() {
        // This returns without doing anything unless `startWalletLogin` has stored both callbacks
        // and no `reset` has cleared them since.
        val success = onSuccess ?: return
        val failure = onError ?: return
        _errorMessage.value = null
        _isRunning.value = true
        _status.value = "Disconnecting previous wallet session…"
        // On success the login restarts with the same callbacks. On failure the error is shown and
        // the stored failure callback is called.
        AppKit.disconnect(
            onSuccess = {
                signing = false
                startWalletLogin(success, failure)
            },
            onError = { error ->
                signing = false
                _isRunning.value = false
                val message = error.message ?: "Unable to disconnect wallet session"
                _errorMessage.value = message
                failure(message)
            },
        )
    }

    internal fun onSessionApproved(explicitAddress: String? = null) {
        // Duplicate approval events are ignored while a pass is already signing.
        if (signing) return
        scope.launch {
            completeSignIn(explicitAddress)
        }
    }

    fun checkPendingSignIn() {
        // Checked again after the 400 ms pause, because a pass may have started or the login may
        // have been cancelled in between.
        if (!_isRunning.value || signing) return
        scope.launch {
            delay(400)
            if (!_isRunning.value || signing) return@launch
            // With no explicit address this polls for up to about 5 s (25 tries, 200 ms apart). If
            // nothing turns up, nothing is reported.
            val address = resolveWalletAddress(null)
            if (address != null) {
                Log.d(TAG, "Pending sign-in detected for $address")
                completeSignIn(address)
            }
        }
    }

    private suspend fun completeSignIn(explicitAddress: String?) {
        if (signing) return
        signing = true
        // Captured before any suspension so that a later `reset` or restart can be detected after
        // the signature returns.
        val generation = signInGeneration
        try {
            val address = resolveWalletAddress(explicitAddress)
            if (address.isNullOrBlank()) {
                throw IllegalStateException("Wallet connected but address unavailable")
            }

            if (!waitForActiveSession()) {
                throw IllegalStateException("Wallet session not ready. Open your wallet and try again.")
            }

            _status.value = "Approve the sign-in message in your wallet…"
            delay(500)

            val account = AppKit.account
                ?: throw IllegalStateException("Wallet connected but account unavailable")
            // When the chain reference is not numeric, the default login chain is used instead.
            val chainRef = account.chain.chainReference.toIntOrNull() ?: EVMWalletCrypto.DEFAULT_LOGIN_CHAIN_ID
            val chainId = account.chain.id
            val checksumAddress = EVMWalletCrypto.toChecksumAddress(address)
            val signMessage = EVMWalletCrypto.evmSignMessage(checksumAddress, chainRef)

            Log.d(TAG, "Requesting personal_sign for $checksumAddress on $chainId")
            val signature = ValtatixAppKitDelegate.requestPersonalSign(
                address = checksumAddress,
                message = signMessage,
                chainId = chainId,
            )

            // When a newer login started or the login was reset during the wait, the result is
            // dropped and the running and error state are left to the newer flow.
            if (generation != signInGeneration) return
            _status.value = "Signing in…"
            onSuccess?.invoke(address, signMessage, signature)
            _isRunning.value = false
        } catch (e: Exception) {
            if (generation != signInGeneration) return
            Log.e(TAG, "Sign-in failed", e)
            val message = e.message ?: "Wallet sign-in failed"
            _errorMessage.value = message
            _isRunning.value = false
            onError?.invoke(message)
        } finally {
            // A stale pass must not clear the flag, or it could unlock a newer pass that has set
            // `signing` in the meantime.
            if (generation == signInGeneration) signing = false
        }
    }

    private suspend fun resolveWalletAddress(explicitAddress: String?): String? {
        // A non-blank explicit address skips polling entirely.
        if (!explicitAddress.isNullOrBlank()) return explicitAddress
        // Poll the connected account up to 25 times, 200 ms apart
        return withContext(Dispatchers.IO) {
            repeat(25) {
                AppKit.account?.address?.let { return@withContext it }
                delay(200)
            }
            null
        }
    }

    private suspend fun waitForActiveSession(): Boolean {
        // Both a session and an account must be present within the same budget of about 5 s.
        return withContext(Dispatchers.IO) {
            repeat(25) {
                if (AppKit.session != null && AppKit.account != null) return@withContext true
                delay(200)
            }
            false
        }
    }

    /**
     * Unlike `completeSignIn`, this reports without a generation check, to whichever callback is
     * stored now.
     */
    internal fun onSessionRejected(reason: String) {
        _errorMessage.value = reason
        _isRunning.value = false
        signing = false
        onError?.invoke(reason)
    }

    internal fun onConnectFailed(message: String) {
        _errorMessage.value = message
        _isRunning.value = false
        signing = false
        onError?.invoke(message)
    }

    /**
     * Cancelling clears the callbacks without calling `onError`, so the caller receives no
     * notification.
     */
    fun cancel() {
        reset()
    }
}
