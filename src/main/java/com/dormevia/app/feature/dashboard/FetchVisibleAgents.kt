/*
 * Fetches the merged participant agents for an address and keeps only publicly visible ones; any
 * failure except cancellation yields an empty list.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.network.WalletApi
import java.util.concurrent.CancellationException

internal suspend fun AgentRepository.fetchVisibleAgents(
    address: String,
    token: String,
): List<WalletApi.ParticipantAgent> {
    return try {
        fetchParticipantAgentsMerged(address, token).filter { AgentRepository.isPubliclyVisible(it) }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        emptyList()
    }
}
