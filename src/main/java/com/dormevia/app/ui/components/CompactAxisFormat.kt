/*
 * Exposes formatCompactAxis as a singleton (Double) -> String function value.
 */
package com.dormevia.app.ui.components

internal object CompactAxisFormat : (Double) -> String {
    override fun invoke(value: Double): String = formatCompactAxis(value)
}
