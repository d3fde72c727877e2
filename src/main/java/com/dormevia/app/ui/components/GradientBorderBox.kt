/*
 * Draws a rounded box whose edge is a gradient ring, and places the caller's content in an inner
 * box clipped inside that ring.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dormevia.app.ui.theme.DormeViaColors

/**
 * The outer box draws the gradient as a border, then is inset by borderWidth. The gradient stays visible
 * as a ring borderWidth thick around the content.
 */
@Composable
fun GradientBorderBox(
    modifier: Modifier = Modifier,
    borderWidth: Dp = 1.dp,
    cornerRadius: Dp = 12.dp,
    content: @Composable BoxScope.() -> Unit
) {
    // One shape is shared by the clip and the border, so the ring follows the clipped outline
    // exactly.
    val shape = RoundedCornerShape(cornerRadius)
    // The color list starts and ends with the same color, so both ends of the gradient match and
    // the end color sits in the middle.
    Box(
        modifier = modifier
            .clip(shape)
            .border(
                borderWidth,
                Brush.linearGradient(
                    listOf(
                        DormeViaColors.gradientBorderStart,
                        DormeViaColors.gradientBorderEnd,
                        DormeViaColors.gradientBorderStart
                    )
                ),
                shape
            )
            .padding(borderWidth)
    ) {
        // The inner radius is reduced by the ring width so the content's corners follow the ring's
        // inner curve; the defaults give 12 dp minus 1 dp, or 11 dp.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(cornerRadius - borderWidth))
                .background(Color.Transparent)
        ) {
            content()
        }
    }
}
