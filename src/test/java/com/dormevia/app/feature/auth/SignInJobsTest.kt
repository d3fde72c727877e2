package com.dormevia.app.feature.auth

import com.dormevia.app.LocalServerUiTest
import com.valtatix.appkit.client.AppKit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each way in on the login screen, tapped as a user would, against the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest : LocalServerUiTest() {
    @Test
    fun emailCodeSignsIn() = launch { signInWithEmail("me@example.com") }

    @Test
    fun metaMaskSignsIn() = launch {
        tap("MetaMask")
        awaitMain()
    }

    @Test
    fun walletConnectSignsIn() = launch {
        AppKit.disconnect({}, {})
        tap("WalletConnect")
        tap("Connect")
        awaitMain()
    }

    /** Google and X only start their outside sign-in here: Google's intent, X's page in the browser. */
    @Test
    fun socialButtonsStartTheirFlow() = launch { scenario ->
        tap("Continue with Google")
        scenario.onActivity { assertTrue(shadowOf(it).nextStartedActivityForResult.intent.action!!.startsWith("com.google.android.gms.auth.")) }
        tap("Continue with X")
        scenario.onActivity { assertTrue(shadowOf(it).nextStartedActivity.dataString!!.startsWith("https://twitter.com/i/oauth2/authorize")) }
    }
}
