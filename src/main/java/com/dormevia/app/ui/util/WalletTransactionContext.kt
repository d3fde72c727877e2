/*
 * Pairs a wallet address with its private key hex, which is null for WalletConnect or MetaMask
 * wallets.
 */
package com.dormevia.app.ui.util

data class WalletTransactionContext(
    val address: String,
    val privateKeyHex: String?,
)
