/*
 * Finds a stored wallet by address and has the secure storage resolve its private key, passing the
 * activity through. A blank or unknown address returns null before any key lookup.
 */
package com.dormevia.app.core.wallet

import androidx.fragment.app.FragmentActivity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocalWalletSigner @Inject constructor(
    private val storage: SecureWalletStorage
) {
    suspend fun resolvePrivateKeyHex(walletAddress: String?, activity: FragmentActivity): String? {
        if (walletAddress.isNullOrBlank()) return null
        val wallet = storage.getWalletByAddress(walletAddress) ?: return null
        return storage.resolvePrivateKeyHex(wallet.id, activity)
    }
}
