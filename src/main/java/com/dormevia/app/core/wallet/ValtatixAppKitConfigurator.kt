package com.dormevia.app.core.wallet

import android.app.Application
import android.util.Log
import com.dormevia.app.core.config.AppConfig
import com.valtatix.appkit.client.AppKit

/**
 * Sets AppKit up once per process and registers [ValtatixAppKitDelegate] for its callbacks.
 */
object ValtatixAppKitConfigurator {
    private const val TAG = "ValtatixAppKit"

    /** CAIP-2 chains a login session is proposed for; the login chain first, so the account signs in on it. */
    private val loginChains = listOf(EVMWalletCrypto.DEFAULT_LOGIN_CHAIN_ID, 1, 42161, 10, 8453).map { "eip155:$it" }

    @Volatile
    var isConfigured: Boolean = false
        private set

    /** A failure is logged and leaves [isConfigured] false, so the next call tries again. */
    @Synchronized
    fun configureIfNeeded(application: Application) {
        if (isConfigured) return
        try {
            AppKit.initialize(application, AppConfig.WALLET_CONNECT_PROJECT_ID)
            AppKit.setDelegate(ValtatixAppKitDelegate)
            isConfigured = true
        } catch (t: Throwable) {
            Log.e(TAG, "AppKit configure failed", t)
        }
    }

    fun setLoginSessionNamespaces() {
        AppKit.setChains(loginChains)
    }

    /** The wallet app returned through the relay link: finish a sign-in that is waiting on it. */
    fun handleDeepLink(uri: String) {
        Log.d(TAG, "Wallet returned: $uri")
        ValtatixWalletLoginService.checkPendingSignIn()
    }
}
