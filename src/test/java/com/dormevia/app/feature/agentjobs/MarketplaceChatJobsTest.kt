package com.dormevia.app.feature.agentjobs

import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.network.AgentSubscriptionApi
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.score.ScoreDetailRepository
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.state.UserDataStore
import com.dormevia.app.di.AppModule
import com.dormevia.app.feature.agentchat.AgentChatViewModel
import com.dormevia.app.feature.explore.ExploreTapResult
import com.dormevia.app.feature.explore.ExploreViewModel
import com.dormevia.app.feature.payments.AgentSubscriptionPurchaseViewModel
import com.dormevia.app.feature.payments.SubscriptionPurchaseStage
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.mock

/** Jobs 22-25: the marketplace, buying a paid agent (never granted by the stand-in), chatting and the Daily Outlook. */
class MarketplaceChatJobsTest : LocalServerJobs() {
    private val agents = AgentRepository(walletApi)

    private fun chat() = AgentChatViewModel(AppModule.provideAgentChatApi(okHttp), InvestmentApi(http), AppModule.provideTradingAgentFundingApi(http),
        AppModule.provideTradingOnChain(rpc, tx), analytics, mock(AppState::class.java))

    @Test
    fun exploreFiltersSearchesSortsAndPaidAgentsOpenThePurchaseThatNeverGrantsAccess() = runBlocking {
        val explore = ExploreViewModel(walletApi, agents, UserDataStore(walletApi, agents, ScoreDetailRepository(http)), analytics)
        explore.load(address, token)
        explore.uiState.await { it.agents.isNotEmpty() && !it.isLoading }
        explore.setFilterTag("Trading")
        explore.setSortOption("Returns")
        val trading = explore.filteredAgents()
        assertTrue(trading.isNotEmpty() && trading.all { it.category!!.contains("Trading", true) })
        assertEquals(trading.sortedByDescending { it.apy ?: 0.0 }, trading)
        explore.setFilterTag("All")
        explore.setSearchQuery("narrative")
        val paid = explore.filteredAgents().single()
        assertEquals("\$9/mo", explore.cardStateLabel(paid))
        assertEquals(ExploreTapResult.ShowPurchase, explore.handleCtaTap(paid, token))

        val sheet = AgentSubscriptionPurchaseViewModel(AgentSubscriptionApi(http), tx, analytics)
        sheet.init(paid.agentId, paid.name!!)
        sheet.uiState.await { it.quote != null }
        sheet.primaryAction(address, token, key)
        val approved = sheet.uiState.await { !it.isBusy && it.txHash != null }
        assertEquals(SubscriptionPurchaseStage.APPROVE, approved.stage)
        sheet.primaryAction(address, token, key)
        assertEquals(null, sheet.uiState.await { !it.isBusy }.errorMessage)
        Thread.sleep(6_000)
        assertEquals(SubscriptionPurchaseStage.PROCESSING, sheet.uiState.value.stage)
        assertEquals(ExploreTapResult.ShowPurchase, explore.handleCtaTap(paid, token))
        sheet.viewModelScope.cancel()
    }

    @Test
    fun savvyAnswersThenSwitcherStartsAFreshThreadAndDailyOutlookBootstraps() {
        val chat = chat()
        val savvy = AgentChatSession("SavvyAgentV2", "Savvy")
        chat.load(savvy, token, address)
        chat.uiState.await { !it.isLoading }
        chat.updateInput("What is BNB?")
        chat.send(savvy, token, address)
        val answered = chat.uiState.await { s -> !s.isStreaming && s.messages.any { it.role == "assistant" && it.content!!.isNotBlank() } }
        assertEquals(null, answered.errorMessage)
        val thread = chat.threadId
        chat.switchAgent("USDTYieldMaximizerAgent", "USDT Staking Agent", usesCustomChatStream = false)
        chat.load(savvy.copy(agentId = "USDTYieldMaximizerAgent", agentName = "USDT Staking Agent", isSavvy = false), token, address)
        assertNotEquals(thread, chat.threadId)
        chat.uiState.await { s -> s.messages.none { it.role == "user" } && s.messages.any { it.content.orEmpty().contains("USDT staking positions") } }

        val outlook = chat()
        outlook.load(AgentChatSession("DailyOutlookAgent", "Daily Outlook"), token, address)
        val briefing = outlook.uiState.await { s -> !s.isStreaming && s.messages.any { it.role == "assistant" } }
        assertFalse(briefing.messages.any { it.role == "user" })
        assertNotEquals("No outlook available yet.", briefing.messages.last().content)
    }
}
