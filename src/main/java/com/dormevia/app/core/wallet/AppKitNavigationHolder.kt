/*
 * Keeps the NavHostController for the wallet picker and opens or closes the picker through it,
 * sending each failure to ValtatixWalletLoginService.onConnectFailed; bind must run before
 * openConnect.
 */
package com.dormevia.app.core.wallet

import androidx.navigation.NavHostController
import com.valtatix.appkit.ui.openAppKit

object AppKitNavigationHolder {
    var navController: NavHostController? = null
        private set

    fun bind(nav: NavHostController) {
        navController = nav
    }

    fun openConnect() {
        val nav = navController
        // Before bind runs, opening reports a retry message instead of throwing.
        if (nav == null) {
            ValtatixWalletLoginService.onConnectFailed("Wallet picker not ready. Try again.")
            return
        }
        try {
            nav.openAppKit(false) { error ->
                ValtatixWalletLoginService.onConnectFailed(
                    error.message ?: "Failed to open wallet picker. You can retry or open the wallet manually."
                )
            }
        } catch (t: Throwable) {
            // Exceptions thrown by openAppKit take the same failure path as its error callback.
            ValtatixWalletLoginService.onConnectFailed(
                t.message ?: "Failed to open wallet picker. You can retry or open the wallet manually."
            )
        }
    }

    fun closeConnect() {
        navController?.popBackStack()
    }
}
