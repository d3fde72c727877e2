package com.dormevia.app.core.agents

/** Default agent; blank or Savvy ids resolve to the Mastra id `SavvyAgentV2`. */
object SavvyAgent {
    const val ID: String = "SavvyAgentV2"
    const val DISPLAY_ICON: String = "v4/bottom_icon_agent_savvy"

    /**
     * Null, empty and whitespace-only ids count as Savvy. The match is trimmed and
     * case-insensitive, e.g. " SavvyAgent " is true.
     */
    fun isSavvy(agentId: String?): Boolean {
        val key = agentId?.trim()?.lowercase().orEmpty()
        return key.isEmpty() || key == ID.lowercase() || key == "savvyagent"
    }

    /**
     * Any other id is returned trimmed with its original case kept.
     */
    fun resolveMastraId(agentId: String?): String =
        if (isSavvy(agentId)) ID else agentId?.trim()?.takeIf { it.isNotEmpty() } ?: ID
}
