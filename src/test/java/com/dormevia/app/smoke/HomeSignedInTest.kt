package com.dormevia.app.smoke

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import com.dormevia.app.MainActivity
import com.dormevia.app.core.config.AppConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Signed in, main shows the release notes once, then the home portfolio, whose Social ring opens its score page. */
@RunWith(RobolectricTestRunner::class)
class HomeSignedInTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = SignedIn()

    @After fun stop() = s.stop()

    private fun shows(text: String) = compose.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(20_000) { shows(text) }
    private fun click(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text), useUnmergedTree = true)[0].apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    private fun start() = runBlocking { s.store.edit { it[booleanPreferencesKey(AppConfig.ONBOARDING_KEY)] = true } }

    @Test fun homePortfolioScoresAndReleaseNotes() {
        start()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("What's New")
            click("Got it")
            compose.waitUntil(20_000) { shows("Total Balance") && !shows("--") }
            click("Social")
            waitFor("Daily Tasks")
            // A served social task is one the app acts on: its "Go" opens X.
            compose.onAllNodes(hasText("Go"), useUnmergedTree = true)[0].performScrollTo().performClick()
            it.onActivity { a -> check(generateSequence { shadowOf(a).nextStartedActivity }.any { i -> i.dataString.orEmpty().startsWith("https://x.com/") }) }
        }
        // Seen once, the notes stay away on the next start.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Total Balance")
            compose.waitForIdle()
            check(!shows("What's New"))
        }
    }

    /** By taps: the header's Community icon, its Bluprint control and New Agent; Home's Daily Outlook card opens the briefing. */
    @Test fun communityBluprintAndDailyOutlookByTaps() {
        start()
        ActivityScenario.launch(MainActivity::class.java).use {
            click("Got it")
            compose.onNode(hasContentDescription("Community")).performClick()
            waitFor("Trading agents built by the community")
            click("Bluprint")
            click("New Agent")
            waitFor("Describe your agent…")
            click("Back")
            click("Dashboard")
            click("Daily Outlook")
            s.await("briefing") { compose.onAllNodes(hasText("trades at", substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
