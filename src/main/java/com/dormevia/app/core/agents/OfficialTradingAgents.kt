/*
 * Flags the four listed agents for a New tag and ranks them by list position, comparing
 * normalizeKey of both ids. Null or blank ids never match.
 */
package com.dormevia.app.core.agents

/** Official trading agents that get the "New" tag. */
object OfficialTradingAgents {
    val ids: List<String> = listOf(
        "hf-scalper",
        "mean-revert-aggro",
        "momentum-burst",
        "news-reactive",
    )

    fun isNewTagAgent(agentId: String?): Boolean {
        if (agentId.isNullOrBlank()) return false
        val key = AgentRepository.normalizeKey(agentId)
        return ids.any { AgentRepository.normalizeKey(it) == key }
    }

    fun newTagSortIndex(agentId: String?): Int {
        if (agentId.isNullOrBlank()) return Int.MAX_VALUE
        val key = AgentRepository.normalizeKey(agentId)
        // Unlisted ids get Int.MAX_VALUE and sort last. For example, "momentum-burst" gives 2.
        return ids.indexOfFirst { AgentRepository.normalizeKey(it) == key }.takeIf { it >= 0 } ?: Int.MAX_VALUE
    }
}
