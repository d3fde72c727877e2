/*
 * Wraps content in a rounded panel with a glass surface fill and a 1 dp border, taking its default
 * corner radius and inner padding from DashboardTheme.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dormevia.app.ui.theme.DashboardTheme

@Composable
fun FigmaGlassCard(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = DashboardTheme.panelRadius,
    padding: Dp = DashboardTheme.figmaPanelPadding,
    content: @Composable () -> Unit
) {
    // Order matters: clip comes first so the fill is rounded, the border is drawn over the fill,
    // and padding comes last so content sits inside the border.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .background(DashboardTheme.glassSurface)
            .border(
                width = 1.dp,
                color = DashboardTheme.glassBorder,
                shape = RoundedCornerShape(cornerRadius)
            )
            .padding(padding)
    ) {
        content()
    }
}
