package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Surface roles for the allocation donut: a dark centre disc with light and muted text on it.
 */
object WBColors {
    val Surface = Color(0xFF12131E)
    val OnSurface = Color.White
    val OnSurfaceVariant = Color(0xFF9098A0)
    val PrimaryContainer = Color(0xFFAF9CFD)
}
