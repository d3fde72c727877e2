/*
 * Holds one coloured bar segment with an id, label and value, plus optional tokenLine, apy and
 * virtual flag.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

internal data class BarSegment(
    val id: String,
    val label: String,
    val value: Double,
    val color: Color,
    val tokenLine: String = "",
    val apy: Double? = null,
    val isVirtual: Boolean = false
)
