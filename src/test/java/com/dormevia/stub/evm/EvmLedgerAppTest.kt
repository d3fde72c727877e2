/*
 * Runs the app's RPC client and transaction service against an in-memory EvmLedger, served by a
 * JDK HttpServer on a loopback port. Each request body goes to ledger.handle along with its
 * X-Forwarded-Host header, and the string reply is sent back with status 200. start points
 * dormevia.server at that server before any test call, and stop clears the property. One test
 * stakes BLUAI and reads the position back. The other sends more USDT than the wallet holds and
 * expects the failure to reach the caller.
 */
package com.dormevia.stub.evm

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.dormevia.app.core.wallet.BLUAIStakingService
import com.dormevia.app.core.wallet.EVMRPCClient
import com.dormevia.app.core.wallet.EVMWalletCrypto
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.SecureWalletStorage
import com.dormevia.app.core.wallet.TradingAgentOnChainService
import com.dormevia.app.core.wallet.WalletConnectManager
import com.dormevia.app.core.wallet.WalletSigningSession
import com.dormevia.app.di.AppModule
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's wallet services against the ledger, reached over HTTP through the app's OkHttp and `dormevia.server`. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EvmLedgerAppTest {
    private val key = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318"
    private val from = EVMWalletCrypto.addressFromPrivateKeyHex(key)
    /**
     * JUnit builds a new instance for each test, so each test starts from a freshly made ledger.
     */
    private val ledger = EvmLedger()
    /**
     * Port 0 lets the system choose a free port, and start reads that port back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // The status is always 200, so any ledger error has to travel in the response body.
        createContext("/") { ex ->
            val out = ledger.handle(ex.requestHeaders.getFirst("X-Forwarded-Host"), ex.requestBody.readBytes().decodeToString()).toByteArray()
            // The length is taken from the encoded bytes, not the string, so multi-byte characters
            // do not cut the body short.
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
    }
    private val rpc = EVMRPCClient(AppModule.provideOkHttp())

    @Before
    fun start() {
        server.start()
        System.setProperty("dormevia.server", "http://${server.address.hostString}:${server.address.port}")
    }

    @After
    fun stop() {
        System.clearProperty("dormevia.server")
        server.stop(0)
    }

    private fun transactions(): EVMWalletTransactionService {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val walletConnect = WalletConnectManager(app)
        val dataStore = PreferenceDataStoreFactory.create { File(app.filesDir, "ledger-test.preferences_pb") }
        return EVMWalletTransactionService(rpc, SecureWalletStorage(app), walletConnect, WalletSigningSession(dataStore, walletConnect))
    }

    @Test
    fun stakeSignedByTheAppMovesBalanceIntoAPositionItReadsBack() = runBlocking {
        val bluai = "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad"
        val staking = BLUAIStakingService(rpc, transactions())
        // balanceOf gives the raw token amount, which is why the check below scales by 10^18.
        val before = rpc.balanceOf(56, bluai, from)

        staking.stake(from, 1500.0, 2, key)

        // 1500 tokens at 18 decimals is 1500 × 10^18 units, and that exact amount must leave the
        // wallet.
        assertEquals(before - BigInteger.TEN.pow(18) * BigInteger.valueOf(1500), rpc.balanceOf(56, bluai, from))
        val position = staking.ownerPositionsAll(from).single { !it.closed && it.principal == 1500.0 }
        // Plan 2 must lock for at least 179 days counted from after the stake.
        assertTrue(position.unlockTimeSeconds >= System.currentTimeMillis() / 1000 + 179 * 86_400L)
        // The total is checked exactly, so for the fresh ledger to reach 702,500 it must hold
        // 701,000 before this 1,500 is staked.
        assertEquals(702_500.0, staking.globalTotalStaked(), 0.0)
        assertEquals(listOf(8.0, 12.0, 18.0, 25.0), staking.getAllPlans().map { it.aprPercent })
    }

    @Test
    fun transferBeyondTheBalanceEndsInAFailedReceiptTheAppReports() = runBlocking {
        val agent = TradingAgentOnChainService(rpc, transactions())
        val before = agent.fetchBSCUSDTBalance(from)

        // The balance is a Double here, so before + 1 asks for one whole USDT more than the wallet
        // holds.
        val error = runCatching { agent.transferUSDT(from, "0x1111111111111111111111111111111111111111", before + 1, key) }.exceptionOrNull()

        // A reverted transaction has to come back as an IOException whose message starts with
        // Transaction reverted, not as a success.
        assertTrue(error is IOException && error.message!!.startsWith("Transaction reverted"))
        // A delta of 0.0 demands the balance be exactly unchanged after the failed transfer.
        assertEquals(before, agent.fetchBSCUSDTBalance(from), 0.0)
    }
}
