package com.dormevia.app.feature.agentjobs

import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.fundstransfer.USDTStakingContractConfig
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.wallet.DeFiDepositService
import com.dormevia.app.core.wallet.EthStakingService
import com.dormevia.app.core.wallet.FluidStakingService
import com.dormevia.app.di.AppModule
import com.dormevia.app.feature.agentchat.DeFiUSDCClaimViewModel
import com.dormevia.app.feature.agentchat.DeFiUSDCDepositViewModel
import com.dormevia.app.feature.agentchat.DeFiUSDCWithdrawViewModel
import com.dormevia.app.feature.agentchat.EthStakingViewModel
import com.dormevia.app.feature.agentchat.EthWithdrawViewModel
import com.dormevia.app.feature.agentchat.USDTClaimViewModel
import com.dormevia.app.feature.agentchat.USDTStakingViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 29-33: the yield agents' panels, signed by the local key and settled on the EVM ledger stand-in. */
class YieldJobsTest : LocalServerJobs() {
    @Test
    fun usdtStakeIsApprovedStakedThenClaimed() {
        val stake = USDTStakingViewModel(AppModule.provideUsdtStaking(rpc, tx))
        stake.load(address)
        stake.state.await { it.chainBalances.isNotEmpty() }
        stake.selectChain(USDTStakingContractConfig.Chain.BSC)
        stake.updateAmount("50")
        stake.submit(key)
        assertEquals(null, stake.state.await { !it.isLoading && (it.hasApproved || it.errorMessage != null) }.errorMessage)
        stake.submit(key)
        assertEquals(null, stake.state.await { !it.isLoading && (it.didSucceed || it.errorMessage != null) }.errorMessage)

        val claim = USDTClaimViewModel(InvestmentApi(http))
        claim.load(address)
        assertEquals("50.00", claim.state.await { it.investments.isNotEmpty() }.investments.single().totalAmount)
        claim.claim(token)
        assertEquals("Successfully claimed 50.00 USDT", claim.state.await { !it.isSubmitting && it.toastMessage != null }.toastMessage)
    }

    @Test
    fun usdcGoesIntoFluidComesOutAndEarningsShow() {
        val fluid = FluidStakingService(okHttp, rpc, tx)
        val deposit = DeFiUSDCDepositViewModel(DeFiDepositService(rpc, tx), analytics)
        deposit.load(address)
        deposit.state.await { it.balances.size == DeFiContractConfig.USDCChain.all.size }
        deposit.selectChain(DeFiContractConfig.USDCChain.ETH)
        deposit.updateAmount("100")
        deposit.submit(address, key)
        assertEquals(1900.0, deposit.state.await { it.didSucceed }.balances[DeFiContractConfig.USDCChain.ETH]!!, 1e-6)

        val withdraw = DeFiUSDCWithdrawViewModel(fluid)
        withdraw.load(address)
        val eth = withdraw.state.await { !it.isLoading }.positions.first { it.id == "usdc-fluid-eth" }
        withdraw.selectPosition(eth.id)
        withdraw.updateAmount("30")
        withdraw.submit(address, key)
        val out = withdraw.state.await { !it.isSubmitting && it.toastMessage != null }
        assertEquals(eth.totalAmount - 30, out.positions.first { it.id == eth.id }.totalAmount, 0.01)

        val earnings = DeFiUSDCClaimViewModel(fluid)
        earnings.load(address)
        earnings.state.await { !it.isLoading && it.earnings != null }
        earnings.claim()
        assertTrue(earnings.state.await { it.statusMessage != null }.statusMessage!!.contains("automatically compounded"))
    }

    @Test
    fun ethLiquidStakeMintsTheProvidersToken() {
        val service = EthStakingService(rpc, tx, http)
        val stake = EthStakingViewModel(service)
        stake.load(address)
        stake.state.await { it.ethBalance > 0 }
        stake.selectProvider(EthStakingService.Provider.ROCKET_POOL)
        stake.updateAmount("0.5")
        stake.submit(address, token, key)
        assertEquals(null, stake.state.await { !it.isSubmitting && (it.didSucceed || it.errorMessage != null) }.errorMessage)

        val exit = EthWithdrawViewModel(service)
        exit.load(address)
        exit.selectProvider(EthStakingService.Provider.ROCKET_POOL)
        exit.state.await { it.balances.isNotEmpty() }
        assertTrue(exit.currentBalance > 0.4)
    }
}
