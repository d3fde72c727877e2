package com.dormevia.app.feature.staking

/** The three staking areas reachable from the Staking tab. */
enum class StakingTab(val label: String) {
    BLUAI("BLUAI"),
    /**
     * label keeps the lowercase "ve" prefix, unlike the constant name VEBLUAI.
     */
    VEBLUAI("veBLUAI"),
    BLUP("BLUP"),
}
