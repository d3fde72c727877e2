/*
 * Keeps one object-held composable lambda that renders the fear and greed card with a fixed title.
 */
package com.dormevia.app.feature.dashboard

import androidx.compose.runtime.Composable
import com.dormevia.app.ui.components.FearGreedIndexCard

internal object `ComposableSingletons$ScoreDetailModalsKt` {

    internal val fearGreedIndexCard: @Composable () -> Unit = {
        FearGreedIndexCard("Crypto Fear and Greed Index")
    }
}
