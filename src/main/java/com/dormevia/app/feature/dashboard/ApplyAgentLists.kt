/*
 * Waits for both agent fetches, then folds them into the dashboard state in one update: the
 * caller's own agents replace the list, explore results feed the top list, and participation is
 * recorded by normalized id.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import kotlinx.coroutines.flow.update

/** Rebuild agent lists from the participant and explore fetches. */
internal suspend fun DashboardViewModel.applyAgentLists(
    agentsDeferred: kotlinx.coroutines.Deferred<List<WalletApi.ParticipantAgent>>,
    exploreDeferred: kotlinx.coroutines.Deferred<List<WalletApi.ParticipantAgent>>,
) {
    val myAgents = agentsDeferred.await()
    val exploreRaw = exploreDeferred.await()
    _uiState.update { state ->
        val hydrated =
            if (exploreRaw.isNotEmpty()) agentRepository.exploreAgentsForHome(exploreRaw)
            else state.topAgents
        val allIds = myAgents.map { agentRepository.normalizeKey(it.agentId) }.toSet()
        state.copy(
            agents = myAgents,
            topAgents = hydrated,
            participantAgentIds = allIds,
        )
    }
}
