/*
 * Fetches the global total staked from the model's bluaiStaking service.
 */
package com.dormevia.app.feature.staking

/** Total BLUAI staked globally. */
class GlobalTotalStakedCall(private val model: StakingViewModel) {
    suspend operator fun invoke(): Double = model.bluaiStaking.globalTotalStaked()
}
