/*
 * Click handler that passes one wallet's id to the supplied select callback.
 */
package com.dormevia.app.feature.wallet

import com.dormevia.app.core.wallet.StoredWalletItem

internal class SelectWallet(
    private val select: (String) -> Unit,
    private val wallet: StoredWalletItem
) : () -> Unit {
    override fun invoke() {
        select(wallet.id)
    }
}
