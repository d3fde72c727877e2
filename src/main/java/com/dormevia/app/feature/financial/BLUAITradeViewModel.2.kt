package com.dormevia.app.feature.financial

import com.dormevia.app.core.util.NumberFormat

/**
 * Blank input shows as 0; other unparseable input is shown exactly as typed.
 */
private fun formatAmount(raw: String, decimals: Int): String {
    val v = raw.toDoubleOrNull()
    return if (v != null) {
        NumberFormat.separator(v, decimals)
    } else {
        if (raw.isBlank()) "0" else raw
    }
}
