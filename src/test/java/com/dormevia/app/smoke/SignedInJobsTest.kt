package com.dormevia.app.smoke

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dormevia.app.MainActivity
import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.network.ConsumerPointsApi
import com.dormevia.app.core.network.TradingAgentFundingApi
import com.dormevia.app.core.score.ScoreDetailRepository
import com.dormevia.app.core.state.UserDataStore
import com.dormevia.app.core.wallet.*
import com.dormevia.app.data.repository.NodeRepository
import com.dormevia.app.di.AppModule
import com.dormevia.app.domain.model.NodeTab
import com.dormevia.app.feature.financial.*
import com.dormevia.app.feature.node.NodeClaimHistoryModal
import com.dormevia.app.feature.node.NodeCommunitySection
import com.dormevia.app.feature.staking.*
import com.dormevia.app.ui.screens.node.NodeViewModel
import com.dormevia.stub.clock
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signed-in jobs driven through their view models as the screens call them, against the local stand-in server and its ledger. */
@RunWith(RobolectricTestRunner::class)
class SignedInJobsTest {
    private val s = SignedIn()
    private val agents = AgentRepository(s.walletApi)
    private val userData = UserDataStore(s.walletApi, agents, ScoreDetailRepository(s.http))
    private val swap = AppModule.provideFinancialSwap(s.rpc, s.tx)

    @get:Rule val compose = createEmptyComposeRule()
    private var shown: ActivityScenario<MainActivity>? = null

    @After fun stop() { shown?.close(); s.stop() }

    /** Shows [content] in MainActivity in place of its screens, so what it draws is wired as the app wires it. */
    private fun show(content: @Composable () -> Unit) {
        shown = ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent(content = content) }
    }

    private fun tap(text: String) {
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText(text)[0].performClick()
    }

    /** Financial: the page loads, the BLUAI reward is claimed on chain, BLUAI is bought with USDT, BLUP bought with BNB and sold back. */
    @Test fun financialClaimSwapAndTrade() {
        val vm = FinancialViewModel(s.walletApi, AppModule.provideSimpleBLUAIReward(s.rpc, s.tx), AppModule.provideTokenPriceService(s.http, s.ok),
            agents, TradingAgentFundingApi(s.http), NodeRepository(AppModule.provideNodeDataApi(s.http)), userData, AnalyticsTracker(s.app))
        vm.load(s.address, s.token)
        s.await("balance") { !vm.uiState.value.balanceLoading && vm.uiState.value.totalBalance.startsWith("$") }
        vm.openClaimModal()
        vm.claimBLUAI(s.address, s.key)
        s.await("claimed") { vm.uiState.value.claimReward?.claimed == true && !vm.uiState.value.showClaimModal }

        val trade = BLUAITradeViewModel(swap)
        trade.init(0.05, s.address)
        s.await("balances") { trade.uiState.value.usdtBalance > 0 }
        val usdt = trade.uiState.value.usdtBalance
        trade.updateUsdt("10")
        s.await("quoted") { trade.uiState.value.bluaiAmount.isNotEmpty() }
        trade.submit(s.address, s.key)
        s.await("swapped") { trade.uiState.value.successResult != null }
        s.await("USDT spent") { trade.uiState.value.usdtBalance == usdt - 10 }

        val bluaiPrice = vm.uiState.value.priceDisplay
        vm.setPriceTab(PriceTab.BLUP)
        s.await("BLUP price") { vm.uiState.value.priceDisplay.let { it != bluaiPrice && it.startsWith("0.") } }
        val blup = FinancialTradeViewModel(swap)
        val before = runBlocking { swap.fetchBLUPBalance(s.address) }
        blup.init(vm.uiState.value.priceDisplay)
        blup.updatePayAmount("0.1")
        s.await("BLUP quoted") { blup.uiState.value.receiveAmount.isNotEmpty() }
        blup.submit(s.address, s.key)
        s.await("BLUP bought") { blup.uiState.value.successHash != null }
        val bought = runBlocking { swap.fetchBLUPBalance(s.address) } - before
        assert(bought > 0)
        // Done on the result view leaves the modal on a new trade.
        show { FinancialTradeModal(vm.uiState.value.priceDisplay, s.address, {}, blup) }
        tap("Done")
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Trade BLUP").fetchSemanticsNodes().isNotEmpty() }
        blup.setTradeType(TradeType.SELL)
        blup.updatePayAmount("%.6f".format(java.util.Locale.US, bought))
        blup.submit(s.address, s.key)
        s.await("BLUP sold") { blup.uiState.value.successHash != null }
    }

    /** Cached profile data is keyed by the whole token: another token with the same opening gets none of this user's. */
    @Test fun consumerInfoIsNotSharedByTokensWithACommonOpening() = runBlocking {
        assertNotNull(userData.consumerInfo(s.token))
        assertNull(userData.consumerInfo(s.token.take(24) + "other"))
    }

    /** Staking: the page loads, BLUAI is staked, claimed and unstaked, BLUP into its pool, and old BLUP is claimed. */
    @Test fun stakeBluaiAndBlup() {
        val vm = StakingViewModel(AppModule.provideStakingApi(s.http), swap, BLUAIStakingService(s.rpc, s.tx), BLUPStakingService(s.rpc, s.tx),
            s.tx, s.walletApi, AnalyticsTracker(s.app))
        vm.attachPrivateKeyResolver { s.key }
        vm.bind(s.address, s.token)
        s.await("loaded") { !vm.uiState.value.isLoading && vm.uiState.value.userBLUAIBalance > 0 && (vm.uiState.value.bluaiApy90 ?: 0.0) > 0 }
        vm.selectPeriod(LockPeriod.D90)
        vm.updateBluaiAmount("100")
        // Staked 100 days ago on the ledger's clock: the 90-day lock has ended and rewards have accrued.
        s.server.ledger.now = { System.currentTimeMillis() / 1000 - 100 * 86_400 }
        vm.stakeBLUAI()
        s.await("BLUAI position") { vm.uiState.value.bluaiPositions.any { it.principal == 100.0 } }
        s.server.ledger.now = { System.currentTimeMillis() / 1000 }
        vm.load(forceRefresh = true)
        s.await("rewards") { vm.uiState.value.bluaiPendingRewards > 0 }
        vm.claimBLUAI()
        s.await("BLUAI claimed") { vm.uiState.value.activeInteraction is StakingInteraction.ClaimSuccess }
        vm.unstakeExpired()
        s.await("unstaked") { vm.uiState.value.bluaiPositions.single { it.principal == 100.0 }.closed }
        val blup = vm.uiState.value.totalBLUPBalance
        vm.selectTab(StakingTab.BLUP)
        vm.updateBlupAmount("200")
        vm.stakeBLUP()
        s.await("BLUP staked") { vm.uiState.value.totalBLUPBalance == blup - 200 }
        vm.openOldBlupClaimModal()
        s.await("claim sheet") { vm.uiState.value.activeInteraction == StakingInteraction.OldBlupClaim }
        vm.claimOldBlupFromModal()
        s.await("old BLUP claimed") { vm.uiState.value.activeInteraction is StakingInteraction.ClaimSuccess }
    }

    /** Node BLU rewards staked as veBLUAI for 90 days; once the lock has run, its rewards are claimed and the stake withdrawn. */
    @Test fun stakeVeBluaiFromNodeRewards() {
        val vm = StakingViewModel(AppModule.provideStakingApi(s.http), swap, BLUAIStakingService(s.rpc, s.tx), BLUPStakingService(s.rpc, s.tx),
            s.tx, s.walletApi, AnalyticsTracker(s.app))
        vm.bind(s.address, s.token)
        // The first load lands before the clock turns back, so it can't overwrite the later one.
        s.await("loaded") { !vm.uiState.value.isLoading && vm.uiState.value.userBLUAIBalance > 0 }
        // Nodes signed in 100 and 99 days ago on the backend's clock, and the stake made then; Delegate (auto sign-in) is on since.
        val ops = AppModule.provideNodeOperationsApi(s.http)
        for (days in listOf(100L, 99L)) {
            clock = { System.currentTimeMillis() - days * 86_400_000 }
            runBlocking { ops.signIn(s.token) }
        }
        runBlocking { ops.toggleAutoSignIn(true, s.token) }
        vm.load(forceRefresh = true)
        s.await("node rewards") { vm.uiState.value.veBluaiReward >= 400 }
        vm.selectPeriod(LockPeriod.D90)
        vm.updateVeAmount("400")
        vm.stakeVeBLUAI()
        s.await("staked") { vm.uiState.value.activeInteraction == StakingInteraction.StakeSuccess }
        clock = System::currentTimeMillis
        vm.load(forceRefresh = true)
        s.await("lock ended") { vm.uiState.value.veBLUAIAvailableRewards >= 10 && vm.uiState.value.veBluaiWithdrawableAmount == 400.0 && vm.uiState.value.veBluaiReward > 0 }
        vm.claimVeBLUai()
        s.await("claimed") { vm.uiState.value.actionMessage == "Claim submitted" }
        vm.withdrawVeBLUAI()
        s.await("withdrawn") { vm.uiState.value.veBluaiWithdrawableAmount == 0.0 && vm.uiState.value.veBluaiReward >= 400 }
    }

    /** Nodes: activate a common node by staking, sign in, claim and list the claim, join another community, get an invite code. */
    @Test fun nodesActivateSignInClaimAndInvite() {
        val vm = NodeViewModel(NodeRepository(AppModule.provideNodeDataApi(s.http)), AppModule.provideNodeCommunityApi(s.http),
            AppModule.provideNodeOperationsApi(s.http), ConsumerPointsApi(s.http), swap, s.tx, s.walletApi)
        vm.setAddress(s.address, s.token)
        s.await("loaded") { vm.uiState.value.hasLoaded && vm.uiState.value.licenseList.isNotEmpty() }
        vm.openUnlock(true)
        vm.stakeAndInitiateNodes(1, LockPeriod.D90.planId!!, s.key)
        s.await("node staked") { runBlocking { BLUAIStakingService(s.rpc, s.tx).ownerPositionsAll(s.address) }.any { it.principal == 500.0 } }
        vm.signInNodes()
        s.await("signed in") { vm.uiState.value.totalRewards > 0 }
        // The wallet's master node is staked: the master tab's sign-in goes ahead rather than offering the unlock sheet.
        vm.selectTab(NodeTab.MASTER)
        vm.activateNodeOperation(userInitiated = true)
        assertFalse(vm.uiState.value.showUnlockModal)
        val reward = vm.uiState.value.totalRewards
        vm.claimNodeRewards()
        s.await("claimed") { vm.uiState.value.totalRewards == 0.0 }
        vm.openClaimHistory()
        s.await("history") { vm.uiState.value.claimRecords.isNotEmpty() }
        assertEquals(reward, vm.uiState.value.claimRecords.first().claimAmount!!, 1e-6)
        // The history and the community section as the node page draws them: the history closes, and an invite code is generated.
        show {
            val state by vm.uiState.collectAsState()
            NodeCommunitySection(state, vm, s.address) {}
            if (state.showClaimHistory) NodeClaimHistoryModal(state.claimRecords, state.claimHistoryLoading, vm::closeClaimHistory)
        }
        tap("Close")
        s.await("history closed") { !vm.uiState.value.showClaimHistory }
        val leader = vm.uiState.value.communityRankings.first { !it.leader.equals(s.address, true) }.leader
        vm.openJoin(leader)
        vm.joinCommunity(listOf(vm.uiState.value.licenseList.first { !it.isStaked }.licenseId))
        s.await("joined") { vm.uiState.value.communities.any { it.leader.equals(leader, true) } }
        tap("Generate")
        s.await("invite code") { vm.uiState.value.invitedCode?.let { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } == true }
    }
}
