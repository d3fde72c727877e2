/*
 * Placeholders for loading states. SkeletonBox clips the caller's modifier to a shape and fills it
 * with faint translucent white; SkeletonCircle reuses it with a fixed size and a circle shape.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * White at 8% opacity, so whatever lies behind the placeholder still shows through.
 */
private val SkeletonFill = Color.White.copy(alpha = 0.08f)

/** A loading placeholder; the caller's modifier gives its size. */
@Composable
fun SkeletonBox(modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(4.dp)) {
    // Clipping before the background confines the fill to the shape's outline.
    Box(modifier.clip(shape).background(SkeletonFill))
}

@Composable
fun SkeletonCircle(size: Dp, modifier: Modifier = Modifier) {
    SkeletonBox(modifier.size(size), CircleShape)
}
