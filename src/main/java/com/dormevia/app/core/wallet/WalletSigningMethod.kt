/*
 * Enumerates the three signing routes a wallet can use.
 */
package com.dormevia.app.core.wallet

enum class WalletSigningMethod {
    LOCAL,
    WALLET_CONNECT,
    METAMASK
}
