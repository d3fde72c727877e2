/*
 * Pairs a background colour with a text colour for a tag.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

private data class AgentCategoryTagStyle(val background: Color, val text: Color)
