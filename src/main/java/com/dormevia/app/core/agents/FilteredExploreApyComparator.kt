package com.dormevia.app.core.agents

import com.dormevia.app.core.network.WalletApi

/**
 * Descending by APY; a missing APY counts as 0.
 */
class FilteredExploreApyComparator : Comparator<WalletApi.ParticipantAgent> {
    /**
     * Swapped arguments give descending order; negative APYs sort after missing ones.
     */
    override fun compare(a: WalletApi.ParticipantAgent, b: WalletApi.ParticipantAgent): Int =
        compareValues(b.apy ?: 0.0, a.apy ?: 0.0)
}
