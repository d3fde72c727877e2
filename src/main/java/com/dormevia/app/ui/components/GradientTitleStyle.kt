/*
 * Holds two-color lists used as gradient stops, each going from a light color to a darker or
 * tinted one.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

object GradientTitleStyle {
    val Default: List<Color> = listOf(Color.White, Color(0xFF999999))
    val StatValue: List<Color> = listOf(Color.White, Color(0xFF8DC2DB))

    /** Accent gradient (lavender → violet). */
    val Accent: List<Color> = listOf(Color(0xFFAF9CFD), Color(0xFF6235D0))
}
