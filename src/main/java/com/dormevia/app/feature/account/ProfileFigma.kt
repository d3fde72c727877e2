/*
 * Holds shared dimensions and colors for profile screens, so they stay consistent everywhere they
 * are used.
 */
package com.dormevia.app.feature.account

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ProfileFigma {
    val screenHorizontalPadding = 16.dp

    val sectionSpacing = 24.dp

    val panelInnerPadding = 16.dp

    val summaryAvatarSize = 48.dp

    val accountAvatarSize = 88.dp

    val statGridSpacing = 8.dp

    val fieldSpacing = 16.dp

    /**
     * A 24dp radius on the 48dp fieldHeight gives fully rounded pill ends.
     */
    val fieldCornerRadius = 24.dp

    val fieldHeight = 48.dp

    val levelBlue = Color(0xFF82C7FF)

    val premiumBadgeBg = Color(0xFF1A2A4A)

    val premiumBadgeText = Color(0xFFA5D7FF)
}
