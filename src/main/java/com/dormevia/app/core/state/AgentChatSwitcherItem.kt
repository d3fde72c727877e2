/*
 * One row of the agent-chat switcher. An empty agentId stands for the Savvy row, so id normalizes
 * "SavvyAgentV2" in its place and isSavvy checks null.
 */
package com.dormevia.app.core.state

import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.agents.SavvyAgent

data class AgentChatSwitcherItem(
    val agentId: String,
    val name: String,
    val icon: String? = null,
) {
    val id: String
        get() = AgentRepository.normalizeKey(agentId.ifEmpty { "SavvyAgentV2" })

    val isSavvy: Boolean
        get() = SavvyAgent.isSavvy(agentId.ifEmpty { null })
}
