/*
 * Fetches pending rewards for addr through the model's blupStaking service.
 */
package com.dormevia.app.feature.staking

/** Pending BLUP rewards. */
class PendingBlupRewardsCall(private val model: StakingViewModel, private val addr: String) {
    suspend operator fun invoke(): Double = model.blupStaking.pendingRewards(addr)
}
