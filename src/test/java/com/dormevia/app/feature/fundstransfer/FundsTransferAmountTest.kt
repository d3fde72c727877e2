package com.dormevia.app.feature.fundstransfer

import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.wallet.DeFiDepositService
import com.dormevia.app.core.wallet.FluidStakingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.verifyNoInteractions
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FundsTransferAmountTest {
    @Before fun setUp() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun tearDown() = Dispatchers.resetMain()

    @Test
    fun tradingWithdrawRefusesAnAmountThatIsNotAPositiveNumber() {
        val fundingApi = mock(TradingAgentFundingApi::class.java)
        val vm = FundsTransferViewModel(
            fundingApi,
            mock(InvestmentApi::class.java),
            mock(DeFiDepositService::class.java),
            mock(FluidStakingService::class.java),
            mock(AnalyticsTracker::class.java),
            mock(AppState::class.java),
        )
        vm.load(null, "token")
        vm.selectAgent("TradingAgent")
        vm.updateAmount("abc")
        vm.submit(null)

        val state = vm.uiState.value
        assertEquals("Amount must be greater than 0", state.toastMessage)
        assertTrue(state.toastIsError)
        assertFalse(state.isSubmitting)
        verifyNoInteractions(fundingApi)
    }
}
