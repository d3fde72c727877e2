package com.dormevia.app.feature.staking

/** A failure from one upstream in a staking wallet load; [detail] retains the concrete cause. */
data class StakingLoadIssue(val source: String, val kind: Kind, val detail: String) {
    /**
     * label is the display text for each kind, e.g. "API".
     */
    enum class Kind(val label: String) {
        ADDRESS("Address"), AUTH("Auth"), API("API"), RPC("RPC"),
    }
}
