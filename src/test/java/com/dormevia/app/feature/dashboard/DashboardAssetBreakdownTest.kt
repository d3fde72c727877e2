package com.dormevia.app.feature.dashboard

import com.dormevia.app.Wired
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.AgentChatApi
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.score.ScoreDetailRepository
import com.dormevia.app.core.state.UserDataStore
import com.dormevia.app.core.wallet.FluidStakingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardAssetBreakdownTest {

    private fun viewModel(): DashboardViewModel {
        val w = Wired()
        val agents = AgentRepository(w.walletApi)
        return DashboardViewModel(
            w.walletApi, agents, TradingAgentFundingApi(w.http), FluidStakingService(w.ok, w.rpc, w.tx), AgentChatApi(w.ok),
            UserDataStore(w.walletApi, agents, ScoreDetailRepository(w.http)), AnalyticsTracker(w.app),
        )
    }

    private fun usdc(amount: Double, placeholder: Boolean = false) =
        InvestmentApi.WithdrawPosition("p$amount", "arbitrum", null, amount, placeholder, "USDC")

    @Test
    fun agentAllocationAddsOnlyOnChainUsdcBeyondTheDeFiAgentRow() {
        val vm = viewModel()
        val real = AgentRepository.AssetStatsPayload(
            agents = listOf(AgentRepository.AssetStatsAgentRow(agentId = "DeFiYieldMaximizerAgent", totalValueUsd = "$100")),
            totalValueManagedUsd = 500.0,
        )
        // 500 managed + (150 on chain - 100 already reported); placeholders and negatives are skipped.
        assertEquals(550.0, vm.realAllocationTotal(real, listOf(usdc(150.0), usdc(999.0, placeholder = true), usdc(-20.0))), 1e-9)
        // On-chain USDC under the agent row adds nothing, and a negative managed total counts as zero.
        assertEquals(0.0, vm.realAllocationTotal(real.copy(totalValueManagedUsd = -5.0), listOf(usdc(60.0))), 1e-9)
        // Headline: wallet holdings plus agent allocations; unknown holdings show "--".
        assertEquals("$2,300.00", vm.formatCombinedBalance(1_500.0, 800.0))
        assertEquals("--", vm.formatCombinedBalance(null, 800.0))
    }
}
