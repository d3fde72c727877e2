/*
 * Base class for Compose UI tests that run MainActivity against a fresh LocalServer. Before each
 * test, it starts the server, publishes its address in the dormevia.server system property, and
 * clears the DataStore while marking onboarding complete. After each test, it stops the server and
 * clears the property. Subclasses call launch, then drive screens with tap, type, await and
 * signInWithEmail.
 */
package com.dormevia.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.di.getDataStore
import com.dormevia.stub.LocalServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MainActivity past onboarding, against a fresh local stand-in server, driven through Compose. */
abstract class LocalServerUiTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    protected val server = LocalServer()

    @Before
    fun startServer() {
        System.setProperty("dormevia.server", server.start())
        runBlocking {
            // Clearing first removes anything an earlier test stored; only the onboarding flag is
            // then set.
            ApplicationProvider.getApplicationContext<Context>().getDataStore().edit { it.clear(); it[booleanPreferencesKey(AppConfig.ONBOARDING_KEY)] = true }
        }
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("dormevia.server")
    }

    /**
     * useUnmergedTree finds text inside merged nodes such as buttons, which the merged tree
     * reports only on the parent.
     */
    protected fun shown(text: String) = compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    protected fun await(text: String, millis: Long = 15_000) = compose.waitUntil(millis) { shown(text) }

    protected fun tap(text: String, matcher: SemanticsMatcher = hasText(text)) {
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        val node = compose.onAllNodes(matcher)[0]
        // performScrollTo fails for nodes outside a scrollable container, so its failure is
        // ignored and the click still goes ahead.
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    /** Types into the [index]th editable field on screen; a negative index counts from the last (the top dialog's). */
    protected fun type(index: Int, value: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        // With three fields and index -1, 3 + (-1) picks field 2, the last one.
        fields[if (index < 0) fields.fetchSemanticsNodes().size + index else index].performTextInput(value)
        compose.waitForIdle()
    }

    /** Waits with the main looper's clock running, so the app's delays on the main thread elapse. */
    protected fun awaitMain() = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // Done once a node described as Notifications is on screen and the Sign In text has gone.
        compose.onAllNodesWithContentDescription("Notifications", substring = true).fetchSemanticsNodes().isNotEmpty() && !shown("Sign In")
    }

    protected fun launch(block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { await("Sign In"); block(it) }

    protected fun signInWithEmail(email: String) {
        type(0, email)
        tap("Continue with Email")
        await("Verification code")
        // The code is the server's record of mail sent to this address, typed into the second
        // editable field; !! throws if nothing was sent.
        type(1, server.mailTo(email)!!)
        tap("Verify")
        awaitMain()
    }
}
