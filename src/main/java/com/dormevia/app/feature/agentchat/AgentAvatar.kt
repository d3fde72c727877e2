/*
 * Renders a circle-clipped avatar for a chat agent. Savvy agents exit early with a fixed image.
 * For every other agent, AgentIconResolver picks an icon: a remote icon loads through
 * RemoteAvatarImage with a fallback path, and a local one draws through BWImage.
 */
package com.dormevia.app.feature.agentchat

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import com.dormevia.app.core.agents.AgentIconResolver
import com.dormevia.app.core.agents.ListedAgents
import com.dormevia.app.core.agents.SavvyAgent
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.RemoteAvatarImage

@Composable
fun AgentAvatar(
    icon: String?,
    agentId: String,
    modifier: Modifier = Modifier,
    agentName: String? = null
) {
    // Savvy agents always get the bundled icon, ignoring icon and the resolver entirely.
    if (SavvyAgent.isSavvy(agentId)) {
        BWImage(
            path = "v4/bottom_icon_agent_savvy",
            modifier = modifier.clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        // Returning here stops the resolver-based images below from also being composed.
        return
    }

    val resolved = AgentIconResolver.iconForAgent(agentId, icon, agentName)
    // Only the remote branch uses this fallback, and the default path applies when the listed
    // agent yields no icon.
    val listedIcon = ListedAgents.icon(agentId, agentName)
        ?.let(AgentIconResolver::resolve)
        ?: "v3/aichat/aichat-avatar"
    if (AgentIconResolver.isRemote(resolved)) {
        RemoteAvatarImage(
            url = resolved,
            modifier = modifier.clip(CircleShape),
            fallbackPath = listedIcon
        )
    } else {
        BWImage(
            path = resolved,
            modifier = modifier.clip(CircleShape),
            contentScale = ContentScale.Crop
        )
    }
}
