package com.dormevia.app.feature.agentjobs

import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.network.AgentBuilderApi
import com.dormevia.app.core.network.AgentCommunityApi
import com.dormevia.app.core.wallet.AgentTickerPayment
import com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel
import com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel
import com.dormevia.app.feature.bluprint.BluprintFilter
import com.dormevia.app.feature.bluprint.BluprintViewModel
import com.dormevia.app.feature.community.CommunityViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 34-37: build an agent with the builder, launch it (ticker fee on chain), see it in Bluprint, and the community boards. */
class BuildAgentJobsTest : LocalServerJobs() {
    private val agents = AgentRepository(walletApi)

    @Test
    fun builtAgentIsTestedLaunchedAndShowsPendingInBluprint() {
        val builder = AgentBuilderViewModel(AgentBuilderApi(http), agents, analytics)
        builder.loadTemplates()
        builder.pickTemplate(builder.uiState.await { it.templates.isNotEmpty() }.templates.first())
        for (line in listOf("Watch BNB whales", "Alert me when a wallet moves over 1M USD")) {
            builder.updateInput(line)
            builder.send(token)
            builder.uiState.await { !it.isBusy }
        }
        assertTrue(builder.uiState.value.readyToCreate)
        builder.createAgent(token, address)
        val tested = builder.uiState.await(25_000) { !it.isCreating && !it.isPolling }
        assertEquals(null, tested.errorMessage)
        val agentId = tested.testingAgent!!.agentId

        val launch = AgentSubscriptionViewModel(AgentBuilderApi(http), AgentTickerPayment(tx))
        launch.initFromBuilder(tested.config)
        mapOf("name" to "Whale Watch", "agentImage" to "https://img.example/w.png", "receiveWallet" to address,
            "tokenName" to "Whale", "tokenSymbol" to "WHL", "subscribeFee" to "5").forEach(launch::update)
        assertTrue(launch.nextStep())
        launch.submitLaunch(agentId, address, token, key)
        val launched = launch.uiState.await { !it.isSubmitting && (it.success || it.errorMessage != null) }
        assertEquals(null, launched.errorMessage)

        val bluprint = BluprintViewModel(walletApi, agents, analytics)
        bluprint.load(address, token)
        bluprint.uiState.await { !it.isLoading && it.agents.isNotEmpty() }
        bluprint.setFilter(BluprintFilter.PENDING)
        assertEquals(listOf(agentId), bluprint.filteredAgents().map { it.agentId })

        val community = CommunityViewModel(AgentCommunityApi(http))
        community.load(address, token)
        val boards = community.uiState.await { !it.isLoadingLeaderboard && !it.isLoadingLive }
        assertEquals(null, boards.errorMessage)
        assertTrue(boards.leaderboardItems.isNotEmpty() && boards.agents.isNotEmpty())
    }
}
