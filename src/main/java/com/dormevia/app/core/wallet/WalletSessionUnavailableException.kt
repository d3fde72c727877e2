/*
 * Signals a lost wallet session and carries a fixed message asking the user to reconnect.
 */
package com.dormevia.app.core.wallet

class WalletSessionUnavailableException(
    cause: Throwable? = null
) : IllegalStateException(
    "Wallet connection expired. Please reconnect your wallet and try again.",
    cause
)
