/*
 * Fetches the old token balance for addr through the model's blupStaking.
 */
package com.dormevia.app.feature.staking

/** Old BLUP token balance. */
class OldBlupBalanceCall(private val model: StakingViewModel, private val addr: String) {
    suspend operator fun invoke(): Double = model.blupStaking.oldTokenBalance(addr)
}
