/*
 * Provides a fixed color palette for the agent panel: dark surfaces, translucent white borders,
 * and purple accents taken from DormeViaColors.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

import com.dormevia.app.ui.theme.DormeViaColors

object PcAgentPanelTheme {
    val panelBackground = Color(0xFF12131E)
    /**
     * Borders are white at low alpha, so they lighten whatever surface sits beneath them.
     */
    val panelBorder = Color.White.copy(alpha = 0.08f)
    val inputBackground = Color(0xFF080913)
    val inputBorder = Color.White.copy(alpha = 0.12f)
    val chipBackground = Color(0xFF1A1B28)
    val chipBorder = Color.White.copy(alpha = 0.1f)

    val primaryButton = DormeViaColors.primaryPurple
    /**
     * Follows primaryPurple at 45% alpha, so it changes whenever DormeViaColors.primaryPurple
     * does.
     */
    val primaryButtonDisabled = DormeViaColors.primaryPurple.copy(alpha = 0.45f)

    val selectedTab = DormeViaColors.primaryPurple
    val unselectedTab = Color.White.copy(alpha = 0.06f)

    val virtualTag = Color(0xFF7DFFB3)
    /**
     * Same RGB as virtualTag with a low alpha byte, giving the tag a faint tint of its own color.
     */
    val virtualTagBackground = Color(0x2E7DFFB3)
}
