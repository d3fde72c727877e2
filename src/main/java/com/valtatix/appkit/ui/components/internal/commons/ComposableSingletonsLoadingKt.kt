/*
 * Provides sample content for the loading components: a plain spinner and two bordered wrappers.
 * Each wrapper gets a 50 dp solid blue box as its content. The box lambdas are separate fields
 * that the wrappers read when they run.
 */
package com.valtatix.appkit.ui.components.internal.commons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsLoadingKt {

    @JvmField
    internal var lambda_1367667072: @Composable () -> Unit = {
        LoadingSpinner()
    }

    @JvmField
    internal var lambda_1650449763: @Composable () -> Unit = {
        Box(
            Modifier
                .size(50.dp)
                .background(Color.Blue)
        )
    }

    /**
     * Sets cornerSize to 20 dp. The hexagon variant below passes only content, so it uses its own
     * defaults.
     */
    @JvmField
    internal var `lambda_-1847758177`: @Composable () -> Unit = {
        LoadingBorder(
            content = lambda_1650449763,
            cornerSize = 20.dp
        )
    }

    @JvmField
    internal var `lambda_1104141121`: @Composable () -> Unit = {
        Box(
            Modifier
                .size(50.dp)
                .background(Color.Blue)
        )
    }

    @JvmField
    internal var `lambda_-768216130`: @Composable () -> Unit = {
        LoadingHexagonBorder(
            content = lambda_1104141121,
        )
    }
}
