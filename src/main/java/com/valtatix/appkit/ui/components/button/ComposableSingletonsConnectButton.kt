/*
 * Holds fixed composable lambdas that each render a ConnectButton with a no-op click handler. They
 * come in pairs that differ only by NORMAL or SMALL icon size. The final lambda takes a border
 * color and draws nothing.
 */
package com.valtatix.appkit.ui.components.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsConnectButton {
    /**
     * This pair passes isLoading as false explicitly, while the later pairs pass enabled as true
     * or leave both to the parameter defaults.
     */
    val lambda_227190443: @Composable () -> Unit = {
        ConnectButton(
            iconSize = ConnectButtonSize.NORMAL,
            isLoading = false,
            onClick = {}
        )
    }

    val lambda_94866698: @Composable () -> Unit = {
        ConnectButton(
            iconSize = ConnectButtonSize.SMALL,
            isLoading = false,
            onClick = {}
        )
    }

    /**
     * Sets enabled to true in place of isLoading, with the other arguments matching the pair
     * above.
     */
    val lambda_1193280245: @Composable () -> Unit =
        {
            ConnectButton(
                iconSize = ConnectButtonSize.NORMAL,
                enabled = true,
                onClick = {}
            )
        }

    val lambda_227717428: @Composable () -> Unit =
        {
            ConnectButton(
                iconSize = ConnectButtonSize.SMALL,
                enabled = true,
                onClick = {}
            )
        }

    val lambda_250461425: @Composable () -> Unit =
        {
            ConnectButton(
                iconSize = ConnectButtonSize.NORMAL,
                onClick = {}
            )
        }

    val lambda_2102327406: @Composable () -> Unit =
        {
            ConnectButton(
                iconSize = ConnectButtonSize.SMALL,
                onClick = {}
            )
        }

    /**
     * Ignores its Color argument and emits no UI, so any slot filled with it stays empty.
     */
    val lambda_1964528207: @Composable (borderColor: Color) -> Unit =
        @Composable { _: Color -> }
}
