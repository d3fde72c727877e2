/*
 * Runs the agent features end to end through their view models against LocalServer, with each
 * dependency built by the same AppModule providers the app uses and with analytics and app state
 * mocked. The server starts and its address goes into the "dormevia.server" property before any
 * provider is built. Construction then signs in once with the fixed key, and every test reuses
 * that access token and key for calls and signatures. Each step waits on a view model's state flow
 * through await, which fails with the last seen state after 20 seconds.
 */
package com.dormevia.app.feature.agentjobs

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.fundstransfer.USDTStakingContractConfig
import com.dormevia.app.core.network.AgentBuilderApi
import com.dormevia.app.core.network.AgentCommunityApi
import com.dormevia.app.core.network.AgentSubscriptionApi
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.payment.AgentSubscriptionConfig
import com.dormevia.app.core.score.ScoreDetailRepository
import com.dormevia.app.core.state.AgentChatSession
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.state.UserDataStore
import com.dormevia.app.core.wallet.AgentTickerPayment
import com.dormevia.app.core.wallet.DeFiDepositService
import com.dormevia.app.core.wallet.EthStakingService
import com.dormevia.app.core.wallet.FluidStakingService
import com.dormevia.app.di.AppModule
import com.dormevia.app.feature.agentbuilder.AgentBuilderViewModel
import com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel
import com.dormevia.app.feature.agentchat.AgentChatViewModel
import com.dormevia.app.feature.agentchat.DeFiUSDCClaimViewModel
import com.dormevia.app.feature.agentchat.DeFiUSDCWithdrawViewModel
import com.dormevia.app.feature.agentchat.EthStakingViewModel
import com.dormevia.app.feature.agentchat.EthWithdrawViewModel
import com.dormevia.app.feature.agentchat.USDTClaimViewModel
import com.dormevia.app.feature.agentchat.USDTStakingViewModel
import com.dormevia.app.feature.bluprint.BluprintFilter
import com.dormevia.app.feature.bluprint.BluprintViewModel
import com.dormevia.app.feature.community.CommunityViewModel
import com.dormevia.app.feature.explore.ExploreTapResult
import com.dormevia.app.feature.explore.ExploreViewModel
import com.dormevia.app.feature.fundstransfer.FundsTransferMode
import com.dormevia.app.feature.fundstransfer.FundsTransferViewModel
import com.dormevia.app.feature.fundstransfer.TradingAgentDepositViewModel
import com.dormevia.app.feature.fundstransfer.TradingAgentWithdrawViewModel
import com.dormevia.app.feature.payments.AgentSubscriptionPurchaseViewModel
import com.dormevia.app.feature.payments.SubscriptionPurchaseStage
import com.dormevia.stub.LocalServer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.web3j.crypto.Credentials
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/** Agent flows through their view models, wired as AppModule wires them, against LocalServer; the ledger's "test" key signs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgentJobsTest {
    /**
     * JUnit builds one instance per test, so each test gets its own server.
     */
    private val server = LocalServer()
    /**
     * Owns the DataStore; SupervisorJob keeps one failed child from cancelling the rest, and
     * tearDown cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Placed before the fields below, so by Kotlin's top-down initialization the server is up and
     * its address is set before any provider runs or the login in token calls it.
     */
    init {
        System.setProperty("dormevia.server", server.start())
        // Unconfined Main lets the view models' main-dispatcher work run straight away on the
        // calling thread, with no Android looper to drive it.
        Dispatchers.setMain(Dispatchers.Unconfined)
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val okHttp = AppModule.provideOkHttp()
    private val http = AppModule.provideHttpClient(okHttp)
    private val walletApi = AppModule.provideWalletApi(http)
    /**
     * Mockito mocks: calls on them do nothing and return default values.
     */
    private val analytics = mock(AnalyticsTracker::class.java)
    private val appState = mock(AppState::class.java)
    /**
     * nanoTime keeps each instance on its own preferences file, since DataStore does not allow two
     * active instances on one file.
     */
    private val store = PreferenceDataStoreFactory.create(scope = scope) { File(app.filesDir, "jobs-${System.nanoTime()}.preferences_pb") }
    private val signing = AppModule.provideWalletSigningSession(store, AppModule.provideWalletConnect(app))
    private val rpc = AppModule.provideEvmRpc(okHttp)
    private val tx = AppModule.provideEvmTx(rpc, AppModule.provideSecureWalletStorage(app), AppModule.provideWalletConnect(app), signing)
    private val agents = AgentRepository(walletApi)
    private val funding = AppModule.provideTradingAgentFundingApi(http)
    private val onChain = AppModule.provideTradingOnChain(rpc, tx)
    private val fluid = FluidStakingService(okHttp, rpc, tx)
    private val investments = InvestmentApi(http)
    private val key = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318"
    /**
     * The address derived from the key; it is the signed-in user and the sender of every
     * transaction.
     */
    private val address: String = Credentials.create(key).address
    /**
     * Signs in at construction with a web3 login. The JSON message names the address, chain 56 and
     * type signin, and it is signed with the Ethereum message prefix. The 65-byte r, s, v
     * concatenation is then sent as hex.
     */
    private val token: String = runBlocking {
        val message = """{"address":"$address","chain_id":56,"type":"signin"}"""
        val sig = Sign.signPrefixedMessage(message.toByteArray(), Credentials.create(key).ecKeyPair)
        AppModule.provideAuthRepository(http, store, signing).loginWithWeb3(address, message, Numeric.toHexString(sig.r + sig.s + sig.v)).accessToken
    }

    /**
     * Blocks until the flow emits a value that passes until, and returns it; last records each
     * value seen, so a timeout reports where the state stopped.
     */
    private fun <T> Flow<T>.await(until: (T) -> Boolean): T = runBlocking {
        var last: T? = null
        withTimeoutOrNull(20_000) { first { last = it; until(it) } } ?: throw AssertionError("Timed out; last state: $last")
    }

    /**
     * Undoes the shared setup in turn: the DataStore scope, the Main override, the property, then
     * the server.
     */
    @After fun tearDown() {
        scope.cancel()
        Dispatchers.resetMain()
        System.clearProperty("dormevia.server")
        server.stop()
    }

    @Test
    fun exploreFiltersAndAPaidAgentStaysBehindThePurchase() = runBlocking<Unit> {
        val explore = ExploreViewModel(walletApi, agents, UserDataStore(walletApi, agents, ScoreDetailRepository(http)), analytics)
        explore.load(address, token)
        // The filters are only checked once loading has ended with agents present.
        explore.uiState.await { it.agents.isNotEmpty() && !it.isLoading }
        explore.setFilterTag("Trading")
        explore.setSortOption("Returns")
        val trading = explore.filteredAgents()
        // Trading sorted by Returns must leave only Trading agents, ordered by APY from highest to
        // lowest.
        assertTrue(trading.isNotEmpty() && trading.all { it.category == "Trading" } && trading == trading.sortedByDescending { it.apy })
        explore.setFilterTag("All")
        explore.setSearchQuery("narrative")
        // Back on All, the search narrows the list to exactly one agent, a paid one, whose tap
        // opens the purchase sheet.
        val paid = explore.filteredAgents().single()
        assertEquals(ExploreTapResult.ShowPurchase, explore.handleCtaTap(paid, token))

        val sheet = AgentSubscriptionPurchaseViewModel(AgentSubscriptionApi(http), tx, analytics)
        sheet.init(paid.agentId, paid.name!!)
        // Waits for the first quote before the chain or token changes, and after each change waits
        // for a quote matching it.
        sheet.uiState.await { it.quote != null }
        // Paid in USDC on Arbitrum, a pair the sheet offers.
        sheet.selectChain(42161)
        sheet.uiState.await { it.quote?.chainId == 42161 }
        sheet.selectToken("usdc")
        // The quoted token address must match the configured USDC on 42161.
        sheet.uiState.await { it.quote?.tokenAddress == AgentSubscriptionConfig.token(42161, "usdc")!!.address }
        // The first primary action sends the approval: it ends idle with a transaction hash while
        // the stage still reads APPROVE.
        sheet.primaryAction(address, token, key)
        assertEquals(SubscriptionPurchaseStage.APPROVE, sheet.uiState.await { !it.isBusy && it.txHash != null }.stage)
        // The second action sends the purchase, which must finish without an error message.
        sheet.primaryAction(address, token, key)
        assertEquals(null, sheet.uiState.await { !it.isBusy }.errorMessage)
        // Six seconds on, the stage still reads PROCESSING, and the agent still answers its tap
        // with the purchase sheet.
        Thread.sleep(6_000)
        assertEquals(SubscriptionPurchaseStage.PROCESSING, sheet.uiState.value.stage)
        assertEquals(ExploreTapResult.ShowPurchase, explore.handleCtaTap(paid, token))
        // Cancelling the scope stops anything the sheet still runs before the explore checks go
        // on.
        sheet.viewModelScope.cancel()

        // My Agents fills for the signed-in user.
        explore.uiState.await { it.myAgents.isNotEmpty() }
        // Signed out, the list stays but the last user's agents leave My Agents.
        explore.load(null, null)
        explore.uiState.await { it.myAgents.isEmpty() }
    }

    @Test
    fun savvyAnswersSwitcherLoadsNextAgentAndDailyOutlookBootstraps() {
        // Each call builds a fresh chat view model with the same dependencies, so the three flows
        // below share no state.
        fun chat() = AgentChatViewModel(AppModule.provideAgentChatApi(okHttp), investments, funding, onChain, analytics, appState)
        val chat = chat()
        val savvy = AgentChatSession("SavvyAgentV2", "Savvy")
        chat.load(savvy, token, address)
        // Sending waits for the load to finish.
        chat.uiState.await { !it.isLoading }
        chat.updateInput("What is BNB?")
        chat.send(savvy, token, address)
        // Done once streaming has stopped and at least one assistant message exists.
        chat.uiState.await { s -> !s.isStreaming && s.messages.any { it.role == "assistant" } }
        chat.switchAgent("USDTYieldMaximizerAgent", "USDT Staking Agent", usesCustomChatStream = false)
        chat.load(savvy.copy(agentId = "USDTYieldMaximizerAgent", agentName = "USDT Staking Agent", isSavvy = false), token, address)
        // After the switch, the state must hold no user message, so Savvy's conversation is gone,
        // and it must show the USDT agent's positions text.
        chat.uiState.await { s -> s.messages.none { it.role == "user" } && s.messages.any { it.content.orEmpty().contains("USDT staking positions") } }
        // Loaded again while its intro still shows, the agent still sets up.
        val twice = chat()
        val usdt = AgentChatSession("USDTYieldMaximizerAgent", "USDT Staking Agent")
        twice.load(usdt, token, address)
        // The first load only needs to reach the welcome message, while the second must still
        // bring the positions text.
        twice.uiState.await { s -> s.messages.any { it.isWelcomeMessage } }
        twice.load(usdt, token, address)
        twice.uiState.await { s -> s.messages.any { it.content.orEmpty().contains("USDT staking positions") } }

        val outlook = chat()
        outlook.load(AgentChatSession("DailyOutlookAgent", "Daily Outlook"), token, address)
        // The outlook agent answers on load without any user message, and its last message must
        // not be the fallback text.
        val briefing = outlook.uiState.await { s -> !s.isStreaming && s.messages.any { it.role == "assistant" } }
        assertTrue(briefing.messages.none { it.role == "user" } && briefing.messages.last().content != "No outlook available yet.")
    }

    @Test
    fun builtAgentIsLaunchedAndPendingInBluprintAndCommunityLoads() {
        val builder = AgentBuilderViewModel(AgentBuilderApi(http), agents, analytics)
        builder.loadTemplates()
        // The first template is taken once any have loaded.
        builder.pickTemplate(builder.uiState.await { it.templates.isNotEmpty() }.templates.first())
        for (line in listOf("Watch BNB whales", "Alert me when a wallet moves over 1M USD")) {
            builder.updateInput(line)
            builder.send(token)
            // Each message waits for the previous reply, so sends never overlap.
            builder.uiState.await { !it.isBusy }
        }
        builder.createAgent(token, address)
        // Both creation and the polling that follows must end; the tested agent's id is used for
        // the launch and for the Bluprint check.
        val tested = builder.uiState.await { !it.isCreating && !it.isPolling }
        val agentId = tested.testingAgent!!.agentId

        val launch = AgentSubscriptionViewModel(AgentBuilderApi(http), AgentTickerPayment(tx))
        launch.initFromBuilder(tested.config)
        // Each pair goes through update as a field name and its value, filling the launch form.
        mapOf("name" to "Whale Watch", "agentImage" to "https://img.example/w.png", "receiveWallet" to address,
            "tokenName" to "Whale", "tokenSymbol" to "WHL").forEach(launch::update)
        // nextStep must return true for the filled form to move on to the launch.
        assertTrue(launch.nextStep())
        // The launch is signed with the key, and success is awaited.
        launch.submitLaunch(agentId, address, token, key)
        launch.uiState.await { it.success }

        val bluprint = BluprintViewModel(walletApi, agents, analytics)
        bluprint.load(address, token)
        bluprint.uiState.await { !it.isLoading && it.agents.isNotEmpty() }
        bluprint.setFilter(BluprintFilter.PENDING)
        // Under PENDING, the newly launched agent must be the only one listed.
        assertEquals(listOf(agentId), bluprint.filteredAgents().map { it.agentId })

        val community = CommunityViewModel(AgentCommunityApi(http))
        community.load(address, token)
        // Both boards must finish loading and hold items.
        val boards = community.uiState.await { !it.isLoadingLeaderboard && !it.isLoadingLive }
        assertTrue(boards.leaderboardItems.isNotEmpty() && boards.agents.isNotEmpty())
    }

    @Test
    fun onChainDepositReachesTheAgentAndWithdrawTakesItBack() {
        val deposit = TradingAgentDepositViewModel(funding, onChain, analytics, appState)
        deposit.bind("TradingAgent", "Strategy Trader")
        deposit.load(address, token)
        // A USDT balance above zero is needed before depositing 100.
        deposit.uiState.await { !it.isLoading && it.usdtBalance > 0 }
        deposit.updateAmount("100")
        deposit.submit(key)
        deposit.uiState.await { it.didSucceed }

        val withdraw = TradingAgentWithdrawViewModel(funding, analytics, appState)
        withdraw.bind("TradingAgent", "Strategy Trader")
        withdraw.load(address, token)
        // The withdraw view sees the 100 deposited as its active balance, within 0.5.
        assertEquals(100.0, withdraw.uiState.await { !it.isLoading && it.activeBalance > 0 }.activeBalance, 0.5)
        withdraw.updateAmount("40")
        withdraw.submit()
        withdraw.uiState.await { it.didSucceed }
        // Waiting for a balance below 99 skips the state still holding 100, so the check reads the
        // reloaded 60.
        assertEquals(60.0, withdraw.uiState.await { !it.isLoading && it.activeBalance < 99 }.activeBalance, 0.5)
    }

    @Test
    fun homeFundsTransferDepositsUsdcIntoFluid() {
        val home = FundsTransferViewModel(funding, investments, DeFiDepositService(rpc, tx), fluid, analytics, appState)
        home.load(address, token)
        home.selectMode(FundsTransferMode.DEPOSIT)
        home.selectToken("USDC")
        // Balances must be loaded before the ARB chain is chosen.
        home.uiState.await { !it.isLoading && it.usdcWalletBalances.isNotEmpty() }
        home.selectUSDCChain(DeFiContractConfig.USDCChain.ARB)
        home.updateAmount("25")
        home.submit(key)
        // The submit ends once it stops and shows a toast; the ARB position must then total the 25
        // deposited, within 0.01.
        assertEquals(25.0, home.uiState.await { !it.isSubmitting && it.toastMessage != null }.usdcPositions.first { it.id == "usdc-fluid-arb" }.totalAmount, 0.01)
    }

    @Test
    fun usdtStakeIsApprovedStakedThenClaimed() {
        val stake = USDTStakingViewModel(AppModule.provideUsdtStaking(rpc, tx))
        stake.load(address)
        stake.state.await { it.chainBalances.isNotEmpty() }
        stake.selectChain(USDTStakingContractConfig.Chain.BSC)
        stake.updateAmount("50")
        stake.submit(key)
        // The first submit only approves, so the stake needs a second one.
        stake.state.await { it.hasApproved }
        // As the chat's panel does: submit from a coroutine on the main dispatcher, then read the state once it is not loading.
        runBlocking(Dispatchers.Main) { stake.submit(key); stake.state.first { !it.isLoading } }
        // didSucceed must be set once the second submit has finished loading.
        assertTrue(stake.state.value.didSucceed)

        val claim = USDTClaimViewModel(investments)
        claim.load(address)
        // The 50 staked shows as the single investment, formatted to two decimals.
        assertEquals("50.00", claim.state.await { it.investments.isNotEmpty() }.investments.single().totalAmount)
        claim.claim(token)
        // The claim reports the exact amount in its toast.
        assertEquals("Successfully claimed 50.00 USDT", claim.state.await { !it.isSubmitting && it.toastMessage != null }.toastMessage)
    }

    @Test
    fun usdcComesOutOfFluidAndEarningsShow() {
        val withdraw = DeFiUSDCWithdrawViewModel(fluid)
        withdraw.load(address)
        // The Ethereum position's starting amount is kept so that the drop can be checked.
        val eth = withdraw.state.await { !it.isLoading }.positions.first { it.id == "usdc-fluid-eth" }
        withdraw.selectPosition(eth.id)
        withdraw.updateAmount("30")
        withdraw.submit(address, key)
        // After withdrawing 30, the position's amount must have dropped by 30, within 0.01.
        assertEquals(eth.totalAmount - 30, withdraw.state.await { it.didSucceed }.positions.first { it.id == eth.id }.totalAmount, 0.01)

        val earnings = DeFiUSDCClaimViewModel(fluid)
        earnings.load(address)
        earnings.state.await { !it.isLoading && it.earnings != null }
        earnings.claim()
        // The earnings claim ends on a status message that says they are automatically compounded.
        assertTrue(earnings.state.await { it.statusMessage != null }.statusMessage!!.contains("automatically compounded"))
    }

    @Test
    fun ethLiquidStakeMintsTheProvidersToken() {
        val service = EthStakingService(rpc, tx, http)
        val stake = EthStakingViewModel(service)
        stake.load(address)
        // An ETH balance above zero is needed before staking.
        stake.state.await { it.ethBalance > 0 }
        stake.selectProvider(EthStakingService.Provider.ROCKET_POOL)
        stake.updateAmount("0.5")
        stake.submit(address, token, key)
        stake.state.await { it.didSucceed }

        val exit = EthWithdrawViewModel(service)
        exit.load(address)
        exit.selectProvider(EthStakingService.Provider.ROCKET_POOL)
        exit.state.await { it.balances.isNotEmpty() }
        // Only a lower bound of 0.4 is checked for the position after staking 0.5.
        assertTrue(exit.currentBalance > 0.4)
    }
}
