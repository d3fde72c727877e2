/*
 * Names the two wallet import kinds: a private key or a mnemonic.
 */
package com.dormevia.app.feature.wallet

enum class ImportWalletType {
    PRIVATE_KEY,
    MNEMONIC
}
