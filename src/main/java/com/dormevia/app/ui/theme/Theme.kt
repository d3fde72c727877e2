/*
 * Wraps content in a MaterialTheme with one fixed dark colour scheme built from DormeViaColors
 * plus the app typography; nothing here switches to a light scheme.
 */
package com.dormevia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not passed here keep darkColorScheme's defaults.
 */
private val DarkScheme = darkColorScheme(
    primary = DormeViaColors.primaryPurple,
    onPrimary = Color.White,
    secondary = DormeViaColors.accentLavender,
    background = DormeViaColors.background,
    onBackground = DormeViaColors.textPrimary,
    surface = DormeViaColors.surfaceGlass,
    onSurface = DormeViaColors.textPrimary,
    onSurfaceVariant = DormeViaColors.mutedText
)

@Composable
fun DormeViaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkScheme,
        typography = DormeViaTypography,
        content = content
    )
}
