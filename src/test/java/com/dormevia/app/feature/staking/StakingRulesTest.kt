package com.dormevia.app.feature.staking

import android.app.Application
import android.os.Looper
import com.dormevia.app.Wired
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.BLUPStakingService
import com.dormevia.app.di.AppModule
import java.math.BigInteger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.web3j.crypto.Hash

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StakingRulesTest {
    private val now = System.currentTimeMillis() / 1000
    private val day = 86_400L

    /** BLUAI lock positions on chain: id to (principal, unlock time, closed). */
    private val positions = mapOf(
        1 to Triple(100L, now - day, false),
        2 to Triple(50L, now - day, true),
        3 to Triple(30L, now + 30 * day, false),
    )

    private fun word(v: Any) = BigInteger(v.toString()).toString(16).padStart(64, '0')
    private fun sel(signature: String) = Hash.sha3String(signature).substring(2, 10)

    /** Answers the lock-staking contract's position reads from [positions]; every other request fails. */
    private val chain = Interceptor { call ->
        val body = Buffer().also { call.request().body?.writeTo(it) }.readUtf8()
        val data = Regex("\"data\":\"0x([0-9a-fA-F]*)\"").find(body)?.groupValues?.get(1)?.lowercase().orEmpty()
        val result = when {
            data.startsWith(sel("getOwnerPositionsCount(address)")) -> word(positions.size)
            data.startsWith(sel("getOwnerPositions(address,uint256,uint256)")) ->
                word(32) + word(positions.size) + positions.keys.joinToString("") { word(it) }
            data.startsWith(sel("getPosition(uint256)")) ->
                positions.getValue(BigInteger(data.takeLast(64), 16).toInt()).let { (principal, unlock, closed) ->
                    word(0) + word(0) + word(BigInteger.valueOf(principal) * BigInteger.TEN.pow(18)) +
                        word(now - 365 * day) + word(unlock) + word(0) + word(0) + word(if (closed) 1 else 0)
                }
            else -> null
        }
        val json = if (result == null) """{"jsonrpc":"2.0","id":1,"error":{"message":"unsupported"}}"""
        else """{"jsonrpc":"2.0","id":1,"result":"0x$result"}"""
        Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1)
            .code(if (body.contains("jsonrpc")) 200 else 404).message("")
            .body(json.toResponseBody()).build()
    }

    private fun viewModel(): StakingViewModel {
        val w = Wired(OkHttpClient.Builder().addInterceptor(chain).build())
        return StakingViewModel(
            AppModule.provideStakingApi(w.http), AppModule.provideFinancialSwap(w.rpc, w.tx),
            BLUAIStakingService(w.rpc, w.tx), BLUPStakingService(w.rpc, w.tx), w.tx,
            w.walletApi, AnalyticsTracker(w.app),
        )
    }

    @Test
    fun onlyOpenUnlockedPositionsMayBeExited() {
        val vm = viewModel()
        vm.bind("0x1111111111111111111111111111111111111111", null)
        var state = vm.uiState.value
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            state = vm.uiState.value
            if (!state.detailsLoading && state.bluaiPositions.size == 3) break
            Thread.sleep(20)
        }
        assertEquals(3, state.bluaiPositions.size)
        // #2 is closed and #3 still locked, so only #1's principal can be withdrawn.
        assertEquals(100.0, state.bluaiCanWithdraw, 1e-9)
        // Open positions count as staked whether or not their lock has ended.
        assertEquals(130.0, state.bluaiUserTotalStake, 1e-9)
    }

    @Test
    fun bluaiTabFallsBackFromTheThreeYearLockItHasNoPlanFor() {
        val vm = viewModel()
        vm.selectTab(StakingTab.VEBLUAI)
        vm.selectPeriod(LockPeriod.Y3)
        vm.selectTab(StakingTab.BLUP)
        assertEquals(LockPeriod.Y3, vm.uiState.value.selectedPeriod)
        vm.selectTab(StakingTab.BLUAI)
        assertEquals(LockPeriod.D90, vm.uiState.value.selectedPeriod)
        vm.selectPeriod(LockPeriod.Y4)
        vm.selectTab(StakingTab.VEBLUAI)
        assertEquals(LockPeriod.Y4, vm.uiState.value.selectedPeriod)
    }
}
