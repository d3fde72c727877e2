/*
 * Holds the connected wallet address and routes connect, personal-sign and transaction requests to
 * the AppKit helpers. Connecting through openConnectModal stores the address that signing relies
 * on. Transactions go through WalletConnectBridge instead.
 */
package com.dormevia.app.core.wallet

import android.app.Application
import com.valtatix.appkit.client.AppKit
import java.math.BigInteger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tracks the connected wallet address and forwards message signing and
 * transactions to the Valtatix AppKit integration.
 */
@Singleton
class WalletConnectManager @Inject constructor(
    private val application: Application
) {
    var connectedAddress: String? = null
        get() {
            // A stored address wins. Until one is stored, the current AppKit account is read again
            // on every access.
            return field ?: AppKit.getAccount()?.address
        }

    fun openConnectModal(onConnected: (String) -> Unit, onError: (String) -> Unit) {
        ValtatixAppKitConfigurator.configureIfNeeded(application)
        ValtatixWalletLoginService.startWalletLogin(
            onSuccess = { address, _, _ ->
                connectedAddress = address
                onConnected(address)
            },
            onError = onError
        )
    }

    suspend fun signPersonalMessage(message: String): String {
        // Throws when there is neither a stored address nor an AppKit account.
        val address = connectedAddress ?: throw IllegalStateException("Wallet not connected")
        return ValtatixAppKitDelegate.requestPersonalSign(address, message)
    }

    /**
     * Throws UnsupportedOperationException when the bridge has no handler, or when the handler
     * returns null.
     */
    suspend fun sendTransaction(
        from: String,
        chainId: Int,
        to: String,
        data: String,
        valueWei: BigInteger,
        gasLimit: BigInteger
    ): String = WalletConnectBridge.sendTransaction(
        application,
        from,
        chainId,
        to,
        data,
        valueWei,
        gasLimit
    )
}
