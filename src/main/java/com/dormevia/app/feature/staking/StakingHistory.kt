package com.dormevia.app.feature.staking

/** Which transaction-history list a fetch is for. */
enum class StakingHistory { BLUAI_STAKING, VE_BLUAI, BLUP_STAKING, BLUAI_CLAIM, OLD_BLUP_CLAIM }
