/*
 * Draws a full-screen backdrop with a three-stop dark vertical gradient on the lowest layer and
 * one radial glow per effect from GradientBackgroundTheme painted above it. Each glow is a
 * full-size box shifted sideways and down, filled with a radial gradient that fades from the
 * effect's base colour through a 10% alpha copy to transparent.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.zIndex

/**
 * 应用外壳统一背景：
 * - 上下深色渐变
 * - 径向发光（按宽度轻微横向偏移）
 */
@Composable
fun AppShellBackground(modifier: Modifier = Modifier) {
    // BoxWithConstraints supplies maxWidth, which sets the size of each glow's sideways drift.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val verticalGradient = Brush.verticalGradient(
            colors = listOf(
                Color(0xFF121B3E),
                Color(0xFF0A0D24),
                Color(0xFF050716),
            ),
        )
        GradientBackgroundTheme.pageBackgroundRadialEffects().forEach { effect ->
            val accentMiddle = remember(effect.base) { effect.base.copy(alpha = 0.10f) }
            // At a maxWidth of 400dp, the glow shifts 80dp, to the right for right-side effects
            // and to the left otherwise.
            val driftX = maxWidth * 0.20f
            // A fraction of 0 makes lerp return its start value, so the downward shift is always
            // 72dp.
            val translateY = lerp(72.dp, 18.dp, 0f)
            // Radial centres are in pixels; an infinite x resolves to the full width, the right edge.
            val centerX = if (effect.right) Float.POSITIVE_INFINITY else 0f
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset(x = if (effect.right) driftX else -driftX, y = translateY)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(
                                effect.base,
                                accentMiddle,
                                Color.Transparent,
                            ),
                            center = Offset(centerX, effect.centerY),
                            radius = effect.radius,
                        ),
                    ),
            )
        }
        // A lower zIndex paints this gradient beneath the glows above.
        Box(
            modifier = Modifier
                .zIndex(-1f)
                .fillMaxSize()
                .background(verticalGradient),
        )
    }
}
