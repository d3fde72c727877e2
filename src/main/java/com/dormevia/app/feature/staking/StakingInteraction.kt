package com.dormevia.app.feature.staking

/** Events surfaced by the staking screen. */
sealed class StakingInteraction {
    /** A claim or withdraw completed. */
    data class ClaimSuccess(
        val balance: Double,
        val isWithdraw: Boolean,
        val tokenLabel: String = "BLUP",
        val deliveryNote: String? = null,
    ) : StakingInteraction()

    /**
     * These events carry no data, so a single instance serves every emission.
     */
    data object StakeSuccess : StakingInteraction()
    data object OldBlupClaim : StakingInteraction()
    data object UnclaimBlup : StakingInteraction()
}
