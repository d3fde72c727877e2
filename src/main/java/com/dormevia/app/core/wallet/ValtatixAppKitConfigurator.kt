package com.dormevia.app.core.wallet

import android.app.Application
import android.util.Log
import com.valtatix.appkit.client.AppKit

/**
 * Sets AppKit up once per process and registers [ValtatixAppKitDelegate] for its callbacks.
 */
object ValtatixAppKitConfigurator {
    private const val TAG = "ValtatixAppKit"

    @Volatile
    var isConfigured: Boolean = false
        private set

    /** A failure is logged and leaves [isConfigured] false, so the next call tries again. */
    @Synchronized
    fun configureIfNeeded(@Suppress("UNUSED_PARAMETER") application: Application) {
        if (isConfigured) return
        try {
            AppKit.setDelegate(ValtatixAppKitDelegate)
            isConfigured = true
        } catch (t: Throwable) {
            Log.e(TAG, "AppKit configure failed", t)
        }
    }

    /** The SDK proposes every session on the login chain (eip155:56), so there is nothing to narrow. */
    fun setLoginSessionNamespaces() = Unit

    /** The wallet app returned through the relay link: finish a sign-in that is waiting on it. */
    fun handleDeepLink(uri: String) {
        Log.d(TAG, "Wallet returned: $uri")
        ValtatixWalletLoginService.checkPendingSignIn()
    }
}
