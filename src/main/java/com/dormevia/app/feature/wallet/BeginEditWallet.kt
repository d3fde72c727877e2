/*
 * Click handler that starts alias editing by loading one wallet's id and alias into shared Compose
 * state.
 */
package com.dormevia.app.feature.wallet

import androidx.compose.runtime.MutableState
import com.dormevia.app.core.wallet.StoredWalletItem

internal class BeginEditWallet(
    private val wallet: StoredWalletItem,
    private val editingId: MutableState<String?>,
    private val editingAlias: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        editingId.value = wallet.id
        // A null alias opens the editor with empty text.
        editingAlias.value = wallet.alias.orEmpty()
    }
}
