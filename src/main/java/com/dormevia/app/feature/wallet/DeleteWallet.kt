/*
 * Click handler that asks the view model to delete one wallet by its id.
 */
package com.dormevia.app.feature.wallet

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dormevia.app.core.wallet.StoredWalletItem

internal class DeleteWallet(
    private val viewModel: WalletViewModel,
    private val wallet: StoredWalletItem,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException.
        viewModel.deleteWallet(wallet.id, context as FragmentActivity)
    }
}
