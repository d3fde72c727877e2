package com.dormevia.app.feature.agentjobs

import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.wallet.DeFiDepositService
import com.dormevia.app.core.wallet.FluidStakingService
import com.dormevia.app.di.AppModule
import com.dormevia.app.feature.fundstransfer.FundsTransferMode
import com.dormevia.app.feature.fundstransfer.FundsTransferViewModel
import com.dormevia.app.feature.fundstransfer.TradingAgentDepositViewModel
import com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.Mockito.mock

/** Jobs 26-28: moving USDT into and out of a trading agent, and between the wallet and agents from Home. */
class AgentFundingJobsTest : LocalServerJobs() {
    private val funding = AppModule.provideTradingAgentFundingApi(http)
    private val onChain = AppModule.provideTradingOnChain(rpc, tx)

    @Test
    fun onChainDepositReachesTheAgentAndWithdrawTakesItBack() = runBlocking {
        val before = onChain.fetchBSCUSDTBalance(address)
        val deposit = TradingAgentDepositViewModel(funding, onChain, analytics, mock(AppState::class.java))
        deposit.bind("TradingAgent", "Strategy Trader")
        deposit.load(address, token)
        deposit.uiState.await { !it.isLoading && it.usdtBalance > 0 }
        deposit.updateAmount("100")
        deposit.submit(key)
        assertEquals(null, deposit.uiState.await { !it.isSubmitting && (it.didSucceed || it.error != null) }.error)
        assertEquals(before - 100, onChain.fetchBSCUSDTBalance(address), 1e-6)

        val withdraw = TradingAgentWithdrawViewModel(funding, analytics, mock(AppState::class.java))
        withdraw.bind("TradingAgent", "Strategy Trader")
        withdraw.load(address, token)
        assertEquals(100.0, withdraw.uiState.await { !it.isLoading && it.activeBalance > 0 }.activeBalance, 0.5)
        withdraw.updateAmount("40")
        withdraw.submit()
        assertEquals(null, withdraw.uiState.await { !it.isSubmitting && (it.didSucceed || it.error != null) }.error)
        assertEquals(60.0, withdraw.uiState.await { !it.isLoading && it.activeBalance < 99 }.activeBalance, 0.5)
    }

    @Test
    fun homeFundsTransferDepositsUsdcToFluidAndWithdrawsIt() {
        val home = FundsTransferViewModel(funding, InvestmentApi(http), DeFiDepositService(rpc, tx), FluidStakingService(okHttp, rpc, tx),
            analytics, mock(AppState::class.java))
        home.load(address, token)
        home.selectMode(FundsTransferMode.DEPOSIT)
        home.selectToken("USDC")
        home.uiState.await { !it.isLoading && it.usdcWalletBalances.isNotEmpty() }
        home.selectUSDCChain(DeFiContractConfig.USDCChain.ARB)
        home.updateAmount("25")
        home.submit(key)
        val arb = home.uiState.await { !it.isSubmitting && it.toastMessage != null }.usdcPositions.first { it.id == "usdc-fluid-arb" }
        assertEquals(25.0, arb.totalAmount, 0.01)

        home.selectMode(FundsTransferMode.WITHDRAW)
        home.uiState.await { !it.isLoading }
        home.selectPosition(arb)
        home.updateAmount("10")
        home.submit(key)
        assertEquals(15.0, home.uiState.await { !it.isSubmitting && it.toastMessage != null }.usdcPositions.first { it.id == arb.id }.totalAmount, 0.01)
    }
}
