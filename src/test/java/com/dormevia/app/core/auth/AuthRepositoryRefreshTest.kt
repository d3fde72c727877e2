/*
 * Tests refreshAccessTokenIfNeeded without a network. An OkHttp interceptor answers every request
 * in-process, records each form body and numbers the tokens by request count. Tokens are seeded
 * into a temp-file DataStore under access_token and refresh_token. The cases cover no refresh
 * token, two successful refreshes that chain the stored refresh token, and an error status that
 * leaves the stored token in place.
 */
package com.dormevia.app.core.auth

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dormevia.app.core.network.HttpClient
import com.dormevia.app.core.wallet.WalletConnectManager
import com.dormevia.app.core.wallet.WalletSigningSession
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The token refresh decision: when the app refreshes, what it keeps, and what it stores. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRepositoryRefreshTest {
    @get:Rule val tmp = TemporaryFolder()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Form bodies in send order; the list's size also numbers the next token pair.
     */
    private val sentForms = mutableListOf<String>()
    /**
     * Mutable so a test can make later answers fail; the same body is sent with whatever code is
     * set.
     */
    private var refreshStatus = 200

    /** Answers the Firebase token endpoint in-process: id-N / refresh-N for the N-th request. */
    private val okHttp = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        // Asserts that every request goes to the Firebase token host.
        assertEquals("securetoken.googleapis.com", request.url.host)
        // The body is written into an okio Buffer to read it as text; a request without a body
        // would throw at !!.
        sentForms += Buffer().also { request.body!!.writeTo(it) }.readUtf8()
        // For the first request n is 1, so the answer carries id-1 and refresh-1.
        val n = sentForms.size
        // The token JSON goes out even with status 500, so only the code signals a failed refresh.
        Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(refreshStatus).message("")
            .body("""{"id_token":"id-$n","refresh_token":"refresh-$n","expires_in":"3600"}""".toResponseBody("application/json".toMediaType()))
            .build()
    }.build()

    private val store: DataStore<Preferences> =
        PreferenceDataStoreFactory.create(scope = scope) { File(tmp.root, "auth.preferences_pb") }

    private val repository = AuthRepository(
        HttpClient(okHttp),
        store,
        WalletSigningSession(store, WalletConnectManager(RuntimeEnvironment.getApplication())),
    )

    @After fun tearDown() = scope.cancel()

    /**
     * Writes the given key/value strings straight into the store before the repository reads it.
     */
    private fun stored(vararg pairs: Pair<String, String>) = runBlocking {
        store.edit { p -> pairs.forEach { (k, v) -> p[stringPreferencesKey(k)] = v } }
    }

    @Test
    fun withoutRefreshTokenStoredTokenIsKeptAndNothingIsSent() = runBlocking {
        stored("access_token" to "old")
        // With no refresh_token stored, the stored access token comes back unchanged and the
        // interceptor is never called.
        assertEquals("old", repository.refreshAccessTokenIfNeeded())
        assertTrue(sentForms.isEmpty())
    }

    @Test
    fun refreshReplacesBothTokensAndAFailureKeepsTheStoredOne() = runBlocking {
        stored("access_token" to "old", "refresh_token" to "r0")

        assertEquals("id-1", repository.refreshAccessTokenIfNeeded())
        // The form body is URL-encoded with grant_type first, then the stored refresh token r0.
        assertEquals("grant_type=refresh_token&refresh_token=r0", sentForms[0])
        assertEquals("id-1", repository.accessToken.first())

        // The next refresh sends the refresh token stored by the previous one.
        assertEquals("id-2", repository.refreshAccessTokenIfNeeded())
        assertEquals("grant_type=refresh_token&refresh_token=refresh-1", sentForms[1])

        // With a 500 answer, the call still returns the last good token id-2 and a third request
        // is recorded. The store also keeps id-2, even though the body named id-3.
        refreshStatus = 500
        assertEquals("id-2", repository.refreshAccessTokenIfNeeded())
        assertEquals(3, sentForms.size)
        assertEquals("id-2", repository.accessToken.first())
    }
}
