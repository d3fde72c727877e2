/*
 * Draws an avatar inside a sweep-gradient ring. The outer Box takes the full size, strokes a 2dp
 * circular border and pads 3dp inward. The image is sized size minus 6dp, so it fits inside the
 * ring with a 1dp gap. For a 40dp size, the image is 34dp across.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The user's avatar inside a 2dp rainbow ring, [size] across in all. */
@Composable
fun RainbowAvatarRing(photoURL: String?, size: Dp, modifier: Modifier = Modifier) {
    // The list ends with its first colour, so the sweep meets itself without a hard edge where the
    // circle starts.
    val rainbow = Brush.sweepGradient(
        listOf(Color(0xFFFF5F6D), Color(0xFFFFC371), Color(0xFF47E891), Color(0xFF4FACFE), Color(0xFFAF9CFD), Color(0xFFFF5F6D)),
    )
    Box(
        modifier = modifier.size(size).border(2.dp, rainbow, CircleShape).padding(3.dp),
        contentAlignment = Alignment.Center,
    ) {
        RemoteAvatarImage(url = photoURL, modifier = Modifier.size(size - 6.dp).clip(CircleShape))
    }
}
