/*
 * Names the wallet backend choices, with NONE meaning no backend.
 */
package com.dormevia.app.core.wallet

enum class WalletBackend {
    LOCAL,
    WALLET_CONNECT,
    METAMASK,
    NONE
}
