/*
 * Turns an agent's icon reference into a remote URL or a local asset path for chat and store
 * avatars. iconForAgent picks the source in priority order: the Savvy icon, then the ListedAgents
 * icon, then the API icon after WalletProfileScores.resolveMediaURL. Every non-Savvy source goes
 * through resolve.
 */
package com.dormevia.app.core.agents

import com.dormevia.app.core.network.WalletProfileScores

/**
 * Resolves chat/store agent avatars from asset paths or remote URLs.
 */
object AgentIconResolver {

    fun isRemote(url: String?): Boolean {
        val trimmed = url?.trim().orEmpty()
        return trimmed.startsWith("http://") || trimmed.startsWith("https://")
    }

    /** Remote URLs pass through; `/images/` prefixes are stripped and icon files map to optimized webp. */
    fun resolve(src: String?): String {
        val raw = src?.trim().orEmpty()
        if (raw.isEmpty() || raw.endsWith("aichat.gif", ignoreCase = true)) {
            return "v3/aichat/aichat-avatar"
        }
        if (isRemote(raw)) return raw
        val path = raw.removePrefix("/images/").removePrefix("images/")
        if (path.startsWith("v3/aichat/icon_") && (path.endsWith(".png") || path.endsWith(".webp"))) {
            // Example: "/images/v3/aichat/icon_trade_hover.png" loses its prefix, directory,
            // ".png" and "_hover", giving "v3/aichat/optimized/icon_trade.webp".
            val base = path.substringAfterLast('/').removeSuffix(".png").removeSuffix(".webp").removeSuffix("_hover")
            return "v3/aichat/optimized/$base.webp"
        }
        return path
    }

    fun iconForAgent(agentId: String, apiIcon: String?, agentName: String? = null): String {
        if (SavvyAgent.isSavvy(agentId)) {
            return "v4/bottom_icon_agent_savvy"
        }
        ListedAgents.icon(agentId, agentName)?.let { return resolve(it) }
        val fromApi = apiIcon?.trim().orEmpty()
        if (fromApi.isNotEmpty()) {
            val media = WalletProfileScores.resolveMediaURL(fromApi) ?: fromApi
            return resolve(media)
        }
        return "v3/aichat/aichat-avatar"
    }
}
