/*
 * Holds a single composable lambda that draws the close icon in white at 70% opacity.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object `ComposableSingletons$AgentsWorkingActivityModalKt` {

    /**
     * Built once when the object initialises, so every caller shares this instance; "Close" is the
     * accessibility description.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            tint = Color.White.copy(0.7f),
        )
    }
}
