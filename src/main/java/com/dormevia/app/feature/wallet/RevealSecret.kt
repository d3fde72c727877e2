/*
 * Click handler that asks the view model to reveal one wallet's secret, passing a
 * ShowRevealedSecret callback that stores any title and secret it receives in revealedSecret. The
 * context must be a FragmentActivity, or the cast throws.
 */
package com.dormevia.app.feature.wallet

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import com.dormevia.app.core.wallet.StoredWalletItem

internal class RevealSecret(
    private val viewModel: WalletViewModel,
    private val wallet: StoredWalletItem,
    private val context: Context,
    private val revealedSecret: MutableState<Pair<String, String>?>
) : () -> Unit {
    override fun invoke() {
        viewModel.viewSecret(wallet.id, context as FragmentActivity, ShowRevealedSecret(revealedSecret))
    }
}
