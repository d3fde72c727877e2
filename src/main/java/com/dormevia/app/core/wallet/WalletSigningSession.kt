/*
 * Persists the signing method the user logged in with and the lowercased account address in
 * preferences, and later answers which method signs for a given address. recordLogin writes both
 * keys and, for WalletConnect, pushes the address into WalletConnectManager; restore pushes the
 * stored address back only when the manager has none. signingMethodFor and its two helpers read
 * the same keys, so they return null before any recordLogin and after clear.
 */
package com.dormevia.app.core.wallet

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

@Singleton
class WalletSigningSession @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val walletConnect: WalletConnectManager,
) {
    private val methodKey = stringPreferencesKey("wallet_signing_method")
    private val addressKey = stringPreferencesKey("wallet_signing_address")

    suspend fun recordLogin(method: WalletSigningMethod, address: String) {
        // Stored lowercased; signingMethodFor compares ignoring case, so "0xAbC" and "0xabc" match
        // either way.
        val normalized = address.lowercase()
        dataStore.edit {
            it[methodKey] = method.name
            it[addressKey] = normalized
        }
        if (method == WalletSigningMethod.WALLET_CONNECT) {
            // The manager gets the address exactly as passed, not the lowercased copy.
            walletConnect.connectedAddress = address
        }
    }

    /** Re-applies the stored WalletConnect address when no address is currently connected. */
    suspend fun restore() {
        val prefs = dataStore.data.first()
        val method = prefs[methodKey] ?: return
        val storedAddress = prefs[addressKey] ?: return
        if (method == WalletSigningMethod.WALLET_CONNECT.name &&
            walletConnect.connectedAddress.isNullOrBlank()
        ) {
            // The stored copy is lowercased, so after restore a mixed-case login address comes
            // back in lowercase.
            walletConnect.connectedAddress = storedAddress
        }
    }

    suspend fun clear() {
        // Only the preferences are cleared; walletConnect.connectedAddress keeps whatever value it
        // had.
        dataStore.edit {
            it.remove(methodKey)
            it.remove(addressKey)
        }
    }

    /** How to sign for the given account: the recorded login method, if it was for the same address. */
    suspend fun signingMethodFor(address: String): WalletSigningMethod? {
        val prefs = dataStore.data.first()
        val stored = prefs[addressKey] ?: return null
        if (!stored.equals(address, ignoreCase = true)) return null
        // A missing method key or any stored name other than these three yields null.
        return when (prefs[methodKey]) {
            WalletSigningMethod.LOCAL.name -> WalletSigningMethod.LOCAL
            WalletSigningMethod.METAMASK.name -> WalletSigningMethod.METAMASK
            WalletSigningMethod.WALLET_CONNECT.name -> WalletSigningMethod.WALLET_CONNECT
            else -> null
        }
    }

    suspend fun isWalletConnectAddress(address: String): Boolean =
        signingMethodFor(address) == WalletSigningMethod.WALLET_CONNECT

    suspend fun isMetaMaskAddress(address: String): Boolean =
        signingMethodFor(address) == WalletSigningMethod.METAMASK
}
