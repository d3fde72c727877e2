/*
 * Builds the signing context for a wallet address, choosing a path by the backend the transaction
 * service reports. WalletConnect and MetaMask wallets get a context with no key. Local wallets
 * load their key through the signer and host activity, and the key is kept only when the address
 * derived from it matches the requested one.
 */
package com.dormevia.app.ui.util

import androidx.fragment.app.FragmentActivity

import com.dormevia.app.core.wallet.EVMWalletCrypto
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.LocalWalletSigner
import com.dormevia.app.core.wallet.WalletBackend

class PrivateKeyResolver(
    private val signer: LocalWalletSigner,
    private val txService: EVMWalletTransactionService,
    private val activity: FragmentActivity?,
) {
    /**
     * Returns the private key hex for local-backed wallets. Returns null for
     * WalletConnect / MetaMask wallets, when no activity is available, or if
     * the stored key doesn't match the requested address.
     */
    suspend fun resolve(walletAddress: String?): String? = resolveTransaction(walletAddress)?.privateKeyHex

    /**
     * Returns null for a blank address, for a NONE backend, or when any local step fails.
     */
    suspend fun resolveTransaction(walletAddress: String?): WalletTransactionContext? {
        if (walletAddress.isNullOrBlank()) return null
        return when (txService.resolveBackend(walletAddress)) {
            WalletBackend.WALLET_CONNECT,
            WalletBackend.METAMASK,
            -> WalletTransactionContext(walletAddress, null)
            WalletBackend.LOCAL -> {
                val host = activity ?: return null
                val loaded = signer.resolvePrivateKeyHex(walletAddress, host) ?: return null
                val loadedAddress = EVMWalletCrypto.addressFromPrivateKeyHex(loaded)
                // The comparison ignores case, so checksummed and lowercase hex forms of the same
                // address still match.
                if (!loadedAddress.equals(walletAddress, ignoreCase = true)) return null
                WalletTransactionContext(walletAddress, loaded)
            }
            WalletBackend.NONE -> null
        }
    }
}
