/*
 * Click handler that saves the edited alias for one wallet through the view model, then closes
 * editing by clearing the shared editing id.
 */
package com.dormevia.app.feature.wallet

import androidx.compose.runtime.MutableState
import com.dormevia.app.core.wallet.StoredWalletItem

internal class SaveAlias(
    private val viewModel: WalletViewModel,
    private val wallet: StoredWalletItem,
    private val editingAlias: MutableState<String>,
    private val editingId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        viewModel.updateAlias(wallet.id, editingAlias.value)
        editingId.value = null
    }
}
