package com.dormevia.app.feature.agentjobs

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.di.AppModule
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
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.web3j.crypto.Credentials
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/** The app's services wired as AppModule wires them, against the local stand-in server, signed in with a local key wallet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class LocalServerJobs {
    private val server = LocalServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        System.setProperty("dormevia.server", server.start())
        Dispatchers.setMain(Dispatchers.Unconfined)
    }

    val ledger get() = server.ledger
    val app: Application = RuntimeEnvironment.getApplication()
    val okHttp = AppModule.provideOkHttp()
    val http = AppModule.provideHttpClient(okHttp)
    val walletApi = AppModule.provideWalletApi(http)
    val analytics: AnalyticsTracker = mock(AnalyticsTracker::class.java)
    val store = PreferenceDataStoreFactory.create(scope = scope) { File(app.filesDir, "jobs-${System.nanoTime()}.preferences_pb") }
    val signing = AppModule.provideWalletSigningSession(store, AppModule.provideWalletConnect(app))
    val rpc = AppModule.provideEvmRpc(okHttp)
    val tx = AppModule.provideEvmTx(rpc, AppModule.provideSecureWalletStorage(app), AppModule.provideWalletConnect(app), signing)

    /** The ledger's "test" wallet. */
    val key = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318"
    val address: String = Credentials.create(key).address
    val token: String = runBlocking {
        val message = """{"address":"$address","chain_id":56,"type":"signin"}"""
        val sig = Sign.signPrefixedMessage(message.toByteArray(), Credentials.create(key).ecKeyPair)
        val hex = Numeric.toHexString(sig.r + sig.s + sig.v)
        AppModule.provideAuthRepository(http, store, signing).loginWithWeb3(address, message, hex).accessToken
    }

    fun <T> Flow<T>.await(ms: Long = 20_000, until: (T) -> Boolean): T = runBlocking {
        var last: T? = null
        withTimeoutOrNull(ms) { first { last = it; until(it) } } ?: throw AssertionError("Timed out; last state: $last")
    }

    @After fun tearDown() {
        scope.cancel()
        Dispatchers.resetMain()
        System.clearProperty("dormevia.server")
        server.stop()
    }
}
