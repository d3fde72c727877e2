/*
 * Paints a full-screen backdrop as three stacked layers: a solid theme color, a cropped image and
 * a soft radial tint. They come as one composable lambda that runs inside a BoxWithConstraints and
 * reads its size.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.dormevia.app.ui.theme.DashboardTheme

object ComposableSingletonsAppShellBackground {
    /**
     * Children draw in the order they are emitted, so the fallback color lies under the image and
     * the tint lies over both. The tint centers at half the width and 38% of the height, for
     * example (200dp, 304dp) in a 400×800dp box. It keeps 22% alpha out to 0.11111111 × 360dp =
     * 40dp, then fades to clear at 360dp.
     */
    val backgroundLayers: @Composable BoxWithConstraintsScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(DashboardTheme.backgroundFallback)
        )
        BWImage(
            path = "v4/mobile_bg",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        val density = LocalDensity.current
        val center = with(density) { Offset(
            x = maxWidth.toPx() * 0.5f,
            y = maxHeight.toPx() * 0.38f
        ) }
        val radius = with(density) { 360.dp.toPx() }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        0f to Color(0xFF283078).copy(alpha = 0.22f),
                        0.11111111f to Color(0xFF283078).copy(alpha = 0.22f),
                        1f to Color.Transparent,
                        center = center,
                        radius = radius,
                    )
                )
        )
    }
}
