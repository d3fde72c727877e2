package com.dormevia.app.smoke

import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.dormevia.app.Wired
import com.dormevia.app.di.AppModule
import com.dormevia.stub.LocalServer
import com.valtatix.wallet.StandInWallet
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.web3j.crypto.Hash
import org.web3j.utils.Numeric

/** LocalServer with the stand-in wallet signed in (its key signs as a local key wallet), services wired as AppModule wires them. */
class SignedIn : Wired(AppModule.provideOkHttp()) {
    val server = LocalServer()
    init { System.setProperty("dormevia.server", server.start()); TestKeyStore.install() }
    val address = StandInWallet.address
    val key: String = Numeric.toHexStringNoPrefix(Hash.sha3("dormevia stand-in wallet".toByteArray()))
    val token: String = runBlocking {
        // The DataStore outlives each test in this process: an earlier test's session and seen notes go first.
        store.edit { it.clear() }
        val message = """{"address":"${address.lowercase()}","chain_id":56,"type":"signin"}"""
        AppModule.provideAuthRepository(http, store, session).loginWithWeb3(address, message, StandInWallet.personalSign(message)).accessToken
    }

    fun stop() { System.clearProperty("dormevia.server"); server.stop(); com.dormevia.stub.clock = System::currentTimeMillis }

    /** Runs the main looper, moving its clock on, until [done] holds. */
    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(30) }
        assertTrue(what, done())
    }
}
