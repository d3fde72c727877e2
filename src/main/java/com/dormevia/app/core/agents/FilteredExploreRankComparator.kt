package com.dormevia.app.core.agents

import com.dormevia.app.core.network.WalletApi

/**
 * Ascending by rank; agents without a rank sort last.
 */
class FilteredExploreRankComparator : Comparator<WalletApi.ParticipantAgent> {
    /**
     * Int.MAX_VALUE stands for a missing rank, so a real rank of Int.MAX_VALUE ties with unranked
     * agents.
     */
    override fun compare(a: WalletApi.ParticipantAgent, b: WalletApi.ParticipantAgent): Int =
        compareValues(a.rank ?: Int.MAX_VALUE, b.rank ?: Int.MAX_VALUE)
}
