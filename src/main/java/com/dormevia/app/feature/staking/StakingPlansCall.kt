/*
 * Fetches the plan list from the model's bluaiStaking service.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.core.wallet.BLUAIStakingService

/** BLUAI staking plans. */
class StakingPlansCall(private val model: StakingViewModel) {
    /**
     * The argument 4 is passed unchanged to getAllPlans.
     */
    suspend operator fun invoke(): List<BLUAIStakingService.StakingPlan> =
        model.bluaiStaking.getAllPlans(4)
}
