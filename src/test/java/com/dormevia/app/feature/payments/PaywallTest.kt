package com.dormevia.app.feature.payments

import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.AgentChatApi
import com.dormevia.app.core.network.AgentSubscriptionApi
import com.dormevia.app.core.network.HttpClient
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.TradingAgentOnChainService
import com.dormevia.app.feature.agentchat.AgentChatViewModel
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    @Before fun setUp() = Dispatchers.setMain(Dispatchers.Unconfined)

    @After fun tearDown() = Dispatchers.resetMain()

    private val intentRequests = AtomicInteger()

    /** The backend: chat streams answer 402, the quote endpoint a USDT quote, the rest empty lists. */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val path = chain.request().url.encodedPath
        if ("create-payment-intent" in path) intentRequests.incrementAndGet()
        val (code, body) = when {
            "chat-stream" in path -> 402 to "{}"
            "erc20-payment-quote" in path ->
                200 to """{"chainId":56,"tokenAddress":"0x55d398326f99059fF775485246999027B3197955","tokenSymbol":"USDT","amountToken":"9.99","amountTokenWei":"9990000000000000000"}"""
            else -> 200 to """{"data":[]}"""
        }
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("x")
            .body(body.toResponseBody("application/json".toMediaType())).build()
    }.build()

    @Test
    fun chatStream402RaisesThePaywallAndTheSheetQuotesThatAgent() = runBlocking {
        val chat = AgentChatViewModel(
            AgentChatApi(client),
            mock(InvestmentApi::class.java),
            mock(TradingAgentFundingApi::class.java),
            mock(TradingAgentOnChainService::class.java),
            mock(AnalyticsTracker::class.java),
            mock(AppState::class.java),
        )
        val session = AgentChatSession("PaidAgent", "Paid Agent", usesCustomChatStream = true)
        chat.load(session, "token", "0xabc")
        withTimeout(5_000) { chat.uiState.first { !it.isLoading } }
        chat.updateInput("hello")
        chat.send(session, "token", "0xabc")

        val paywall = withTimeout(5_000) { chat.uiState.first { it.paywallRequired } }
        assertEquals("PaidAgent", paywall.paywallAgentId)
        assertFalse(paywall.isStreaming)

        val sheet = AgentSubscriptionPurchaseViewModel(
            AgentSubscriptionApi(HttpClient(client)),
            mock(EVMWalletTransactionService::class.java),
            mock(AnalyticsTracker::class.java),
        )
        sheet.init(paywall.paywallAgentId!!, paywall.paywallAgentName!!)
        val sheetState = withTimeout(5_000) { sheet.uiState.first { it.quote != null } }
        assertEquals(SubscriptionPurchaseStage.SELECT, sheetState.stage)
        assertEquals("Paid Agent", sheetState.agentName)
        assertEquals("9990000000000000000", sheetState.quote?.amountTokenWei)
        // A second tap while the first is still at work starts no second payment.
        sheet.primaryAction("0xabc", "token", null)
        sheet.primaryAction("0xabc", "token", null)
        withTimeout(5_000) { sheet.uiState.first { !it.isBusy } }
        Thread.sleep(500)
        assertEquals(1, intentRequests.get())
    }
}
