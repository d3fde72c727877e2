/*
 * Renders sample wallet components from the shared testWallets list: two grid items for its first
 * and second entries, and a multiple-wallet icon for its first four.
 */
package com.valtatix.appkit.ui.components.internal.commons

import androidx.compose.runtime.Composable
import com.valtatix.appkit.ui.previews.testWallets

internal object ComposableSingletonsWalletsKt {

    /**
     * first() throws if testWallets is empty, and [1] throws if it has fewer than two entries.
     */
    @JvmField
    internal var `lambda_-382344516`: @Composable () -> Unit = {
        WalletGridItem(
            testWallets.first(),
            onClick = {}
        )
    }

    @JvmField
    internal var lambda_697197531: @Composable () -> Unit = {
        WalletGridItem(
            testWallets[1],
            onClick = {}
        )
    }

    /**
     * take(4) does not throw on a short list; with only two wallets it passes both.
     */
    @JvmField
    internal var lambda_1776739578: @Composable () -> Unit = {
        MultipleWalletIcon(testWallets.take(4))
    }
}
