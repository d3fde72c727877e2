package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Tooltip card surface and its secondary text for the earnings chart.
 */
object FitWhaleColors {
    val CardSurface = Color(0xFF1A1B28)
    val TextSecondary = Color.White.copy(alpha = 0.6f)
}
