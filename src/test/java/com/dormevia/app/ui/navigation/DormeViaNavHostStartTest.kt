package com.dormevia.app.ui.navigation

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dormevia.app.MainActivity
import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.di.getDataStore
import com.dormevia.stub.LocalServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start screen follows the stored onboarding flag and session: onboarding, then login, then main. */
@RunWith(RobolectricTestRunner::class)
class DormeViaNavHostStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = LocalServer()

    @Before
    fun pointAtLocalServer() {
        System.setProperty("dormevia.server", server.start())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("dormevia.server")
    }

    private fun launch(onboardingDone: Boolean, token: String?, shows: () -> Boolean) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        runBlocking {
            context.getDataStore().edit { prefs ->
                prefs[booleanPreferencesKey(AppConfig.ONBOARDING_KEY)] = onboardingDone
                if (token != null) prefs[stringPreferencesKey("access_token")] = token
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(timeoutMillis = 15_000, condition = shows)
        }
    }

    private fun text(value: String) = { compose.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startRouteFollowsOnboardingFlagThenSession() {
        launch(onboardingDone = false, token = null, shows = text("Next"))
        launch(onboardingDone = true, token = null, shows = text("Sign In"))
        launch(onboardingDone = true, token = "session-token") {
            compose.onAllNodesWithContentDescription("Notifications", substring = true).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("Sign In").fetchSemanticsNodes().isEmpty()
        }
    }
}
