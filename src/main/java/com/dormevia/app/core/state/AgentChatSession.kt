/*
 * Builds the description of one open agent chat and the agent list its switcher offers. Factory
 * functions fill the agent id, display name and switcher rows. The defaults for isSavvy and
 * usesCustomChatStream are computed from agentId when an instance is built, unless a caller passes
 * them. Both switcher builders put a Savvy row with an empty agentId first, then add agents
 * de-duplicated by AgentRepository.normalizeKey.
 */
package com.dormevia.app.core.state

import com.dormevia.app.core.agents.AgentChatRouting
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.core.agents.OfficialTradingAgents
import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.core.network.WalletApi

/**
 * openId defaults to System.nanoTime(), and equality on this data class includes it. Reopening the
 * same agent with the same fields therefore gives an unequal value, so a StateFlow holding
 * sessions still emits it.
 */
data class AgentChatSession(
    val agentId: String,
    val agentName: String,
    val isSavvy: Boolean = SavvyAgent.isSavvy(agentId),
    val initialPrompt: String? = null,
    val switcherAgents: List<AgentChatSwitcherItem> = emptyList(),
    val usesCustomChatStream: Boolean = AgentChatRouting.usesCustomChatStream(agentId),
    val role: String? = null,
    val openId: Long = System.nanoTime(),
) {
    companion object {
        /**
         * Uses the fixed id "SavvyAgentV2" and forces isSavvy to true. usesCustomChatStream keeps
         * its default, which is computed from that fixed id.
         */
        fun savvy(
            switcherAgents: List<AgentChatSwitcherItem> = defaultSwitcherAgents(),
            initialPrompt: String? = null,
        ): AgentChatSession =
            AgentChatSession(
                agentId = "SavvyAgentV2",
                agentName = "Savvy (General Agent)",
                isSavvy = true,
                initialPrompt = initialPrompt,
                switcherAgents = switcherAgents,
            )

        /**
         * The agent's role goes to both role and usesCustomChatStream, so routing can depend on
         * the role as well as the id. isSavvy is still derived from the id.
         */
        fun agent(
            agent: WalletApi.ParticipantAgent,
            switcherAgents: List<AgentChatSwitcherItem>,
        ): AgentChatSession =
            AgentChatSession(
                agentId = agent.agentId,
                agentName = agent.name,
                switcherAgents = switcherAgents,
                usesCustomChatStream = AgentChatRouting.usesCustomChatStream(agent.agentId, agent.role),
                role = agent.role,
            )

        /**
         * No role is known on this path, so role stays null and usesCustomChatStream is decided
         * from agentId alone.
         */
        fun agent(
            agentId: String,
            agentName: String,
            switcherAgents: List<AgentChatSwitcherItem>,
            initialPrompt: String? = null,
        ): AgentChatSession =
            AgentChatSession(
                agentId = agentId,
                agentName = agentName,
                initialPrompt = initialPrompt,
                switcherAgents = switcherAgents,
            )

        fun dailyOutlook(switcherAgents: List<AgentChatSwitcherItem>): AgentChatSession {
            // If ListedAgents has no entry for this id, the name falls back to "Daily Outlook".
            val entry = ListedAgents.entry("DailyOutlookAgent")
            return AgentChatSession(
                agentId = "DailyOutlookAgent",
                agentName = entry?.name ?: "Daily Outlook",
                switcherAgents = switcherAgents,
            )
        }

        /**
         * myAgents are appended before topAgents. An agent in both lists therefore keeps its
         * position and data from myAgents, and the later copy is skipped.
         */
        fun buildSwitcherAgents(
            topAgents: List<WalletApi.ParticipantAgent>,
            myAgents: List<WalletApi.ParticipantAgent>,
        ): List<AgentChatSwitcherItem> {
            val seen = linkedSetOf<String>()
            val rows = mutableListOf(savvySwitcherItem())

            fun append(agent: WalletApi.ParticipantAgent) {
                // Agents that AgentRepository does not report as publicly visible never reach the
                // switcher.
                if (!AgentRepository.isPubliclyVisible(agent)) return
                val key = AgentRepository.normalizeKey(agent.agentId)
                // Rows are skipped for an empty normalized key, for any Savvy id (row 0 already
                // covers Savvy) and for a repeat key, because seen.add returns false on a
                // duplicate. Example: "TradingAgent" in both lists is added once, from myAgents.
                if (key.isEmpty() || SavvyAgent.isSavvy(agent.agentId) || !seen.add(key)) return
                // The icon comes from the agent itself, else from the ListedAgents lookup by id
                // and name.
                rows.add(
                    AgentChatSwitcherItem(
                        agentId = agent.agentId,
                        name = agent.name,
                        icon = agent.icon ?: ListedAgents.icon(agent.agentId, agent.name),
                    ),
                )
            }

            myAgents.forEach(::append)
            topAgents.forEach(::append)
            return rows
        }

        /**
         * Four fixed ids go first, then OfficialTradingAgents.ids, each keeping list order. An id
         * with no ListedAgents entry adds no row. Its key is still marked seen, so a later
         * duplicate of it adds nothing either.
         */
        fun defaultSwitcherAgents(): List<AgentChatSwitcherItem> {
            val priority = listOf(
                "TradingAgent",
                "MossTradingAgent",
                "USDTYieldMaximizerAgent",
                "DeFiYieldMaximizerAgent",
            ) + OfficialTradingAgents.ids
            val rows = mutableListOf(savvySwitcherItem())
            val seen = mutableSetOf<String>()
            priority.forEach { agentId ->
                val key = AgentRepository.normalizeKey(agentId)
                if (!seen.add(key)) return@forEach
                ListedAgents.entry(agentId)?.let { entry ->
                    rows.add(
                        AgentChatSwitcherItem(
                            agentId = agentId,
                            name = entry.name,
                            icon = entry.icon,
                        ),
                    )
                }
            }
            return rows
        }

        /**
         * The empty agentId marks this row as Savvy. AgentChatSwitcherItem maps it to
         * "SavvyAgentV2" for id and to null for isSavvy.
         */
        private fun savvySwitcherItem(): AgentChatSwitcherItem =
            AgentChatSwitcherItem(
                agentId = "",
                name = "Savvy (General Agent)",
                icon = "v4/bottom_icon_agent_savvy",
            )
    }
}
