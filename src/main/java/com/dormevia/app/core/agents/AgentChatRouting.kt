package com.dormevia.app.core.agents

import com.dormevia.app.core.fundstransfer.FundsTransferConfig

/**
 * Per-agent chat routing: whether a chat uses the custom chat stream and
 * whether its text input is disabled.
 */
object AgentChatRouting {

    /**
     * Savvy, official trading and listed agents always get false. Any other agent uses the custom
     * stream only when role equals "owner" ignoring case, so a null role gives false.
     */
    fun usesCustomChatStream(agentId: String, role: String? = null): Boolean {
        if (SavvyAgent.isSavvy(agentId)) return false
        if (FundsTransferConfig.isOfficialTradingAgent(agentId)) return false
        if (ListedAgents.entry(agentId) != null) return false
        return role?.lowercase() == "owner"
    }

    /** Savvy keeps input enabled; trading fund-transfer, Moss trading and USDT yield agents disable it. */
    fun isChatInputDisabled(agentId: String): Boolean {
        // Savvy is checked on the raw id; the disabling checks below compare the id returned by
        // resolveMastraId.
        if (SavvyAgent.isSavvy(agentId)) return false
        val mastra = SavvyAgent.resolveMastraId(agentId)
        return FundsTransferConfig.isTradingFundTransferAgent(mastra) ||
            AgentRepository.normalizeKey(mastra) == AgentRepository.normalizeKey("MossTradingAgent") ||
            AgentRepository.normalizeKey(mastra) == AgentRepository.normalizeKey("USDTYieldMaximizerAgent")
    }
}
