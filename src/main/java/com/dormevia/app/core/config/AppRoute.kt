/*
 * Defines navigation route strings, with one object for each fixed screen and a class for the
 * agent chat screen. PATTERN holds the placeholder form of the chat route, and create fills it
 * with an ID and an encoded name.
 */
package com.dormevia.app.core.config

sealed class AppRoute(val route: String) {
    data object Main : AppRoute("main")
    data object Onboarding : AppRoute("onboarding")
    data object Login : AppRoute("login")
    data object Nodes : AppRoute("nodes")
    data object Staking : AppRoute("staking")
    data object Financial : AppRoute("financial")
    data object ManageWallet : AppRoute("manage_wallet")
    data object ImportWallet : AppRoute("import_wallet")
    data class AgentChat(
        val agentId: String,
        val agentName: String
    ) : AppRoute("$PATTERN") {
        companion object {
            const val PATTERN = "agent_chat/{agentId}/{agentName}"
            /**
             * For example, ID 7 and name "Ana B" give agent_chat/7/Ana+B.
             */
            fun create(agentId: String, agentName: String) =
                "agent_chat/$agentId/${encodeURIComponent(agentName)}"
        }
    }
}
