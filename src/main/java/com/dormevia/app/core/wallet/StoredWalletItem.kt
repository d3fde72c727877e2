package com.dormevia.app.core.wallet

/**
 * A wallet listed in [SecureWalletStorage]. Its secret is kept apart, under [id]; [type] is
 * "privateKey" or "mnemonic".
 */
data class StoredWalletItem(
    val id: String,
    val address: String,
    val alias: String?,
    val type: String,
) {
    companion object {
        /** "Wallet 0x1234…abcd" for an import without an alias. */
        fun defaultAlias(address: String): String = "Wallet ${address.take(6)}…${address.takeLast(4)}"
    }
}
