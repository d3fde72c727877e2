package com.dormevia.app.core.navigation

import android.net.Uri

/**
 * Parses the agent-detail deep link scheme:
 * `bluwhaleapp://agent?agentId=...`.
 */
object AgentDeepLink {

    /**
     * Extracts the agent id from an `bluwhaleapp://agent?agentId=<id>` style link.
     *
     * Accepts:
     * - `bluwhaleapp://agent?agentId=<uuid>` (host `agent`, query param `agentId` or `agent_id`)
     * - `bluwhaleapp:///agent?agentId=<uuid>` (empty host)
     * - `bluwhaleapp:///agent/<uuid>` (empty host, path id)
     *
     * Returns `null` for any non-agent deep link or a missing/blank id.
     */
    fun parseAgentId(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        // Parse failures become null rather than propagating.
        val uri = runCatching { Uri.parse(raw) }.getOrNull() ?: return null
        return parseAgentId(uri)
    }

    fun parseAgentId(uri: Uri): String? {
        if (!uri.scheme.equals("bluwhaleapp", ignoreCase = true)) return null
        val host = uri.host.orEmpty()
        // Slashes are trimmed, so "/agent/abc" becomes "agent/abc".
        val path = uri.path.orEmpty().trim('/')
        val isAgentHost = host.equals("agent", ignoreCase = true)
        // The path form is only honoured when the host is empty.
        val isAgentPath = host.isEmpty() && (path.equals("agent", ignoreCase = true) || path.startsWith("agent/", ignoreCase = true))
        if (!isAgentHost && !isAgentPath) return null

        // The key is matched case-insensitively and the first name wins. A non-blank query id
        // takes precedence over a path id.
        val key = uri.queryParameterNames.firstOrNull {
            it.equals("agentId", ignoreCase = true) || it.equals("agent_id", ignoreCase = true)
        }
        val fromQuery = key?.let { uri.getQueryParameter(it) }?.trim()
        if (!fromQuery.isNullOrEmpty()) return fromQuery

        if (isAgentPath) {
            // "agent/abc" gives "abc". A bare "agent" gives "", which falls through to null.
            val fromPath = path.drop("agent".length).removePrefix("/")
            if (fromPath.isNotBlank()) return fromPath
        }
        return null
    }
}
