/*
 * Pairs an id and a display label with a single price value.
 */
package com.dormevia.app.feature.financial

data class PricePoint(
    val id: String,
    val label: String,
    val price: Double,
)
