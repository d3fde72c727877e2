/*
 * Keeps shared composable lambdas for loading-button content. One renders LoadingButton with its
 * defaults. One draws a small spinner centered in a 100 dp box. The last places that spinner
 * inside an ACCOUNT-style, size M StyledButton with a no-op click.
 */
package com.valtatix.appkit.ui.components.button

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valtatix.appkit.ui.components.internal.commons.LoadingSpinner
import com.valtatix.appkit.ui.components.internal.commons.button.ButtonData
import com.valtatix.appkit.ui.components.internal.commons.button.ButtonSize
import com.valtatix.appkit.ui.components.internal.commons.button.ButtonStyle
import com.valtatix.appkit.ui.components.internal.commons.button.StyledButton

internal object ComposableSingletonsLoadingButton {
    val lambda_1707685167: @Composable () -> Unit = {
        LoadingButton()
    }

    /**
     * Ignores the ButtonData it receives, and the fixed 100 dp width sizes the content
     * independently of the 16 dp spinner.
     */
    val lambda_1592162955: (@Composable RowScope.(ButtonData) -> Unit) = {
        Box(modifier = Modifier.width(100.dp), contentAlignment = Alignment.Center) {
            LoadingSpinner(strokeWidth = 1.dp, size = 16.dp)
        }
    }

    /**
     * The trailing lambda passes StyledButton's ButtonData on to the spinner lambda above, running
     * it in the button's RowScope.
     */
    val lambda_1155637235: @Composable () -> Unit = {
        StyledButton(
            style = ButtonStyle.ACCOUNT,
            size = ButtonSize.M,
            onClick = {},
        ) { lambda_1592162955(it) }
    }
}
