package com.dormevia.app.core.agents

import com.dormevia.app.core.network.WalletApi

/**
 * Descending by transaction count; a missing count counts as 0.
 */
class FilteredExploreTxCountComparator : Comparator<WalletApi.ParticipantAgent> {
    /**
     * Swapped arguments give descending order; a missing count ties with an explicit 0.
     */
    override fun compare(a: WalletApi.ParticipantAgent, b: WalletApi.ParticipantAgent): Int =
        compareValues(b.txCount ?: 0, a.txCount ?: 0)
}
