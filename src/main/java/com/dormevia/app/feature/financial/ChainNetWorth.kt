/*
 * Immutable record of an id, title, optional icon asset and USD net worth, enabled by default.
 */
package com.dormevia.app.feature.financial

data class ChainNetWorth(
    val id: String,
    val title: String,
    val iconAsset: String?,
    val netWorthUsd: Double,
    val disabled: Boolean = false,
)
