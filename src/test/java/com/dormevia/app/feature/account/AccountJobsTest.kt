/*
 * Runs the profile overlay, wallet binding, social linking, account deletion, managed-wallet
 * transfer and inbox through MainActivity's Compose UI, with a local server answering behind it.
 * Each test signs in by email, then drives the screen by visible text and content descriptions.
 * Where the server's answer lands asynchronously, it waits on text or on node counts.
 */
package com.dormevia.app.feature.account

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.dormevia.app.LocalServerUiTest
import com.dormevia.app.MainActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.valtatix.wallet.StandInWallet
import java.math.BigInteger
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile overlay and the inbox of an email-signed-in user. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : LocalServerUiTest() {
    /**
     * Example address; sign-in, the profile and the transfer's email code all go through it.
     */
    private val email = "ann@example.com"

    private fun openProfile(scenario: ActivityScenario<MainActivity>) {
        signInWithEmail(email)
        // The overlay is opened through the app state rather than by a tap; "Save Name" appearing
        // marks it as shown.
        scenario.onActivity { it.appState.openProfile() }
        await("Save Name")
    }

    /**
     * Counting matching nodes lets a wait poll for a number of them rather than for just one.
     */
    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    private fun unbindButtonsBecome(n: Int) = compose.waitUntil(15_000) { count(hasContentDescription("Unbind")) == n }

    @Test
    fun editNameBindUnbindWalletAndSignOut() = launch { scenario ->
        openProfile(scenario)
        for (name in listOf("Ann B", "Ann C")) {
            // The last editable node on screen is taken as the name field.
            compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextReplacement(name)
            tap("Save Name")
            // The header takes the saved name besides the field holding it.
            compose.waitUntil(15_000) { count(hasText(name)) >= 2 }
        }
        // Home greets with the last name saved.
        tap("Close", hasContentDescription("Close"))
        await("Hi, Ann C")
        // Reopened, since Close dismissed the overlay.
        scenario.onActivity { it.appState.openProfile() }

        tap("Wallets")
        tap("Add Wallet Address")
        await("Add")
        type(-1, "0x1111111111111111111111111111111111111111")
        tap("Add")
        // One bound address shows one Unbind button, and unbinding it must bring the count back to
        // zero.
        unbindButtonsBecome(1)
        tap("Unbind", hasContentDescription("Unbind"))
        unbindButtonsBecome(0)

        // Signing out must land back on the sign-in screen.
        tap("Sign Out")
        await("Sign In")
    }

    @Test
    fun linkGoogleAndLinkedIn() = launch { scenario ->
        openProfile(scenario)
        // Google's row is the first; its sign-in answers with an account holding an id token (built by the library's own factory).
        tap("Connect", hasText("Connect") and hasClickAction())
        scenario.onActivity { a ->
            val account = GoogleSignInAccount.zaa(null, "ann-google", null, null, null, null, null, 0L, "ann", emptySet<Any>())
            // The account goes back under the extra "googleSignInAccount" as the result of the
            // activity-for-result request that the Connect tap started.
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        }
        await("Connected")
        // LinkedIn's row is the last; its code comes back as MainActivity hands it over.
        compose.onAllNodes(hasText("Connect") and hasClickAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performScrollTo().performClick()
        // Waits until the coordinator holds a pending platform, so the callback below has a link
        // to complete; onActivity runs on the main thread, hence the captured flag.
        compose.waitUntil(5_000) { var pending = false; scenario.onActivity { pending = it.socialLinkCoordinator.pendingPlatform != null }; pending }
        // true means the coordinator accepted the LinkedIn code.
        scenario.onActivity { assertTrue(it.socialLinkCoordinator.deliverOAuthCallback("linkedin", "li-code")) }
        // Both rows, Google and LinkedIn, now read Connected.
        compose.waitUntil(15_000) { count(hasText("Connected")) == 2 }
    }

    @Test
    fun deleteAccountSignsOut() = launch { scenario ->
        openProfile(scenario)
        val button = hasText("Delete Account") and hasClickAction()
        tap("Delete Account", button)
        // The first tap raises a confirmation with a second matching button, and index 1 is that
        // confirm.
        compose.waitUntil(5_000) { count(button) == 2 }
        compose.onAllNodes(button)[1].performClick()
        await("Sign In")
    }

    @Test
    fun transferFromManagedWalletWithEmailCode() = launch { scenario ->
        openProfile(scenario)
        scenario.onActivity { a ->
            val managed = a.appState.user.value!!.managedAddress!!
            StandInWallet.sendTransaction(56, StandInWallet.address, managed, BigInteger.TEN.pow(17), "0x")
        }
        tap("Wallets")
        tap("Transfer")
        await("Recipient Address")
        type(-1, "0x2222222222222222222222222222222222222222")
        tap("Continue")
        await("BNB \u00b7 0.1")
        // More than the 0.1 BNB held: the app's own balance check stops it before the code step.
        type(-1, "5")
        tap("Continue")
        await("Insufficient balance")
        compose.onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 1] }.performTextReplacement("0.01")
        tap("Continue")
        await("Confirm")
        // The code the server mailed to the address is typed into the confirm step, and mailTo
        // must have one.
        type(-1, server.mailTo(email)!!)
        tap("Confirm")
        await("Transfer Successful")
    }

    @Test
    fun inboxShowsWelcomeAndMarksAllRead() = launch {
        signInWithEmail(email)
        // Substring matching lets extra text in the icon's description still match.
        tap("Notifications", hasContentDescription("Notifications", substring = true))
        await("Welcome to DormeVia")
        tap("Mark all read")
        // Once everything is read, the button turns disabled.
        compose.onAllNodes(hasText("Mark all read"), useUnmergedTree = false)[0].assertIsNotEnabled()
        tap("Unread")
        // The Unread tab then has nothing to list.
        await("No notifications yet")
    }
}
