/*
 * Click handler that puts one wallet's address on the clipboard, labelled "address", through the
 * copyToClipboard extension on Context.
 */
package com.dormevia.app.feature.wallet

import android.content.Context
import com.dormevia.app.core.wallet.StoredWalletItem

internal class CopyAddress(
    private val context: Context,
    private val wallet: StoredWalletItem
) : () -> Unit {
    override fun invoke() {
        context.copyToClipboard("address", wallet.address)
    }
}
