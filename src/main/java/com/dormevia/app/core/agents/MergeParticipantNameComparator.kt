/*
 * Orders participant agents by name without regard to letter case, comparing the lowercase() forms
 * of both names.
 */
package com.dormevia.app.core.agents

import com.dormevia.app.core.network.WalletApi

/**
 * Ascending by lowercased agent name.
 */
class MergeParticipantNameComparator : Comparator<WalletApi.ParticipantAgent> {
    override fun compare(a: WalletApi.ParticipantAgent, b: WalletApi.ParticipantAgent): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
