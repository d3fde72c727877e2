/*
 * Holds a text label together with a Compose color.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

private data class Quad(val label: String, val color: Color)
