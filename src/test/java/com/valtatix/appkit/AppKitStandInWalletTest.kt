package com.valtatix.appkit

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.valtatix.appkit.client.AppKit
import com.valtatix.appkit.client.Modal
import com.valtatix.appkit.client.models.request.Request
import com.valtatix.appkit.ui.appKitGraph
import com.valtatix.appkit.ui.openAppKit
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppKitStandInWalletTest {
    /**
     * This is not a rule on its own; the chain below wraps it so the activity is registered before
     * the compose rule starts.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // With a plain Application configured, the manifest declares no ComponentActivity, so
            // it is added to the shadow package manager for the compose rule to launch.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    private val events = LinkedBlockingQueue<Any>()

    @Test
    fun connectedSessionAnswersPersonalSignWithTheSessionAccountsSignature() {
        AppKit.setDelegate(
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AppKit.ModalDelegate::class.java)) { _, _, args ->
                events.add(args[0])
                null
            } as AppKit.ModalDelegate
        )
        // The address inside the message is not checked; only the message bytes enter the
        // signature recovery below.
        val message = """{"address":"0xab","chain_id":56,"type":"signin"}"""
        fun personalSign(address: String, onError: (Throwable) -> Unit) = AppKit.request(
            Request("personal_sign", """["${Numeric.toHexString(message.toByteArray())}","$address"]""", "eip155:56"),
            onSuccess = { events.add(it) },
            onError = onError,
        )

        var noSession: Throwable? = null
        personalSign("0xab") { noSession = it }
        // With no session, request calls onError before it returns, so noSession is already set
        // here.
        assertTrue(noSession!!.message!!.contains("Session topic is missing"))

        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") { Text("home") }
                appKitGraph(nav)
            }
        }
        compose.runOnIdle { nav.openAppKit(false) { throw it } }
        // Tapping Connect approves the session, and the assertion below checks that navigation
        // returned to home.
        compose.onNodeWithText("Connect").performClick()
        compose.onNodeWithText("home").assertIsDisplayed()

        val approved = events.poll(5, SECONDS) as Modal.Model.ApprovedSession.WalletConnectSession
        // Each account is chain:address, as in eip155:56:0x…, so the text after the last colon is
        // the address.
        val address = approved.accounts.single().substringAfterLast(':')
        assertEquals(address, AppKit.account!!.address)

        personalSign(address) { throw it }
        // The first event is the SentRequestResult from onSuccess; the wallet's answer arrives
        // after it.
        events.poll(5, SECONDS)!!
        val response = events.poll(10, SECONDS) as Modal.Model.SessionRequestResponse
        // The signature is 65 bytes: r in bytes 0–31, s in 32–63, and v in byte 64.
        val sig = Numeric.hexStringToByteArray((response.result as Modal.Model.JsonRpcResponse.JsonRpcResult).result)
        val key = Sign.signedPrefixedMessageToKey(
            message.toByteArray(),
            Sign.SignatureData(sig[64], sig.copyOfRange(0, 32), sig.copyOfRange(32, 64)),
        )
        // Comparing with the checksum form requires that the approved account was reported in
        // checksum case too.
        assertEquals(address, Keys.toChecksumAddress(Keys.getAddress(key)))
    }
}
