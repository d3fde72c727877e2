/*
 * Exposes formatStakingAprAxis as a singleton (Double) -> String function value.
 */
package com.dormevia.app.ui.components

internal object StakingAprAxisFormat : (Double) -> String {
    override fun invoke(value: Double): String = formatStakingAprAxis(value)
}
