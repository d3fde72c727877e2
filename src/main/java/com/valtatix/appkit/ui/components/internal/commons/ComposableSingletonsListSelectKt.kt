/*
 * Builds three sample ListSelectRow rows, each with the text "WalletConnect" and an empty click
 * handler. The rows differ in three ways: isSelected left at its default, isSelected set to false,
 * or a trailing label added. Each row's leading content is its own lambda that passes its
 * isSelected argument straight to WalletConnectLogo.
 */
package com.valtatix.appkit.ui.components.internal.commons

import androidx.compose.runtime.Composable
import com.valtatix.appkit.ui.components.internal.walletconnect.WalletConnectLogo

internal object ComposableSingletonsListSelectKt {

    @JvmField
    internal var lambda_678826255: @Composable (isSelected: Boolean) -> Unit = {
        WalletConnectLogo(it)
    }

    @JvmField
    internal var lambda_317128904: @Composable () -> Unit = {
        ListSelectRow(
            lambda_678826255,
            text = "WalletConnect",
            onClick = {}
        )
    }

    @JvmField
    internal var `lambda_1644389072`: @Composable (isSelected: Boolean) -> Unit = {
        WalletConnectLogo(it)
    }

    /**
     * Sets isSelected to false explicitly, while the first row leaves it at its default.
     */
    @JvmField
    internal var `lambda_1282691721`: @Composable () -> Unit = {
        ListSelectRow(
            lambda_1644389072,
            text = "WalletConnect",
            isSelected = false,
            onClick = {}
        )
    }

    @JvmField
    internal var `lambda_-1685015407`: @Composable (isSelected: Boolean) -> Unit = {
        WalletConnectLogo(it)
    }

    /**
     * Ignores its isSelected argument and always shows InstalledLabel with defaults, so this
     * trailing label does not change with selection.
     */
    @JvmField
    internal var lambda_1663480589: @Composable (isSelected: Boolean) -> Unit = {
        InstalledLabel()
    }

    @JvmField
    internal var `lambda_-2046712758`: @Composable () -> Unit = {
        ListSelectRow(
            `lambda_-1685015407`,
            text = "WalletConnect",
            trailing = lambda_1663480589,
            onClick = {}
        )
    }
}
