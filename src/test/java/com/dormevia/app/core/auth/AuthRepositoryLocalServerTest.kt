/*
 * Signs in through AuthRepository with a wallet signature against a LocalServer, then uses the
 * returned token for a WalletApi favourites round trip. Properties initialise in declaration
 * order, so the init block starts the server and sets its address before http and walletApi are
 * built. The store and auth are lazy because they need the TemporaryFolder rule and the
 * Robolectric application, which are ready only once a test runs.
 */
package com.dormevia.app.core.auth

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.dormevia.app.di.AppModule
import com.dormevia.stub.LocalServer
import com.valtatix.wallet.StandInWallet
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app's sign-in and one API family against the local stand-in server, wired as AppModule wires them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryLocalServerTest {
    @get:Rule val tmp = TemporaryFolder()

    private val server = LocalServer()
    /**
     * tearDown cancels this scope, ending the DataStore's coroutines after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val store: DataStore<Preferences> by lazy {
        // A file in the per-test folder gives each test an empty store.
        PreferenceDataStoreFactory.create(scope = scope) { File(tmp.root, "auth.preferences_pb") }
    }

    init {
        System.setProperty("dormevia.server", server.start())
    }

    private val http = AppModule.provideHttpClient(AppModule.provideOkHttp())
    private val walletApi = AppModule.provideWalletApi(http)
    private val auth by lazy {
        val app = RuntimeEnvironment.getApplication()
        AppModule.provideAuthRepository(http, store, AppModule.provideWalletSigningSession(store, AppModule.provideWalletConnect(app)))
    }

    @After fun tearDown() {
        scope.cancel()
        System.clearProperty("dormevia.server")
        server.stop()
    }

    private suspend fun signIn(): LoginResult {
        // The message JSON carries the lowercased address, and the signature is personalSign over
        // exactly that text; the call passes the address unchanged.
        val message = """{"address":"${StandInWallet.address.lowercase()}","chain_id":56,"type":"signin"}"""
        return auth.loginWithWeb3(StandInWallet.address, message, StandInWallet.personalSign(message))
    }

    @Test
    fun walletSignInStoresASessionThatRefreshes() = runBlocking {
        val result = signIn()

        assertEquals(result.accessToken, auth.accessToken.first())
        assertTrue(auth.isAuthenticated.first())
        assertEquals(StandInWallet.address.lowercase(), auth.restoreSession()?.address)
        // The stored refresh token is exchanged for a new ID token, which replaces the stored one.
        val renewed = auth.refreshAccessTokenIfNeeded()
        assertNotEquals(result.accessToken, renewed)
        assertEquals(renewed, auth.accessToken.first())
    }

    @Test
    fun favouriteAddedIsListedAndRemovedIsGone() = runBlocking {
        val token = signIn().accessToken
        // A local function, so each check refetches the user's agents from the server and keeps
        // only their ids.
        suspend fun ids() = walletApi.fetchUserAgents(StandInWallet.address, token).map { it.agentId }

        // Listing after each call checks the server's state, not just that the call returned.
        walletApi.addFavorite("GasOptimizerAgent", token)
        assertTrue("GasOptimizerAgent" in ids())
        walletApi.removeFavorite("GasOptimizerAgent", token)
        assertFalse("GasOptimizerAgent" in ids())
    }
}
