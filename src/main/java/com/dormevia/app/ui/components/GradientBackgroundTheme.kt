package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * The radial glows painted behind every shell page, one on each side.
 */
object GradientBackgroundTheme {
    /**
     * [right] puts the glow on the right edge, [centerY] and [radius] are in pixels.
     */
    data class RadialEffect(val base: Color, val right: Boolean, val centerY: Float, val radius: Float)

    fun pageBackgroundRadialEffects(): List<RadialEffect> = listOf(
        RadialEffect(Color(0xFF283078).copy(alpha = 0.35f), right = false, centerY = 240f, radius = 900f),
        RadialEffect(Color(0xFF6235D0).copy(alpha = 0.25f), right = true, centerY = 1200f, radius = 1000f),
    )
}
