/*
 * Checks which first screen MainActivity shows for three stored states. Before each launch it
 * writes the onboarding flag and an optional access token into the app's DataStore, then waits for
 * something that only the expected screen draws.
 */
package com.dormevia.app.ui.navigation

import android.content.Context
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dormevia.app.LocalServerUiTest
import com.dormevia.app.MainActivity
import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.di.getDataStore
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start screen follows the stored onboarding flag and session: onboarding, then login, then main. */
@RunWith(RobolectricTestRunner::class)
class DormeViaNavHostStartTest : LocalServerUiTest() {
    private fun start(onboardingDone: Boolean, token: String?, shows: () -> Boolean) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        runBlocking {
            context.getDataStore().edit { prefs ->
                prefs[booleanPreferencesKey(AppConfig.ONBOARDING_KEY)] = onboardingDone
                // A null token leaves access_token unwritten. Both null-token cases run before the
                // session case, so no token is stored yet when they launch.
                if (token != null) prefs[stringPreferencesKey("access_token")] = token
            }
        }
        // use closes each scenario after its wait, so the next launch starts a new activity that
        // reads the values just written.
        ActivityScenario.launch(MainActivity::class.java).use {
            // waitUntil throws if the condition does not hold within 15 seconds, and that failure
            // fails the test.
            compose.waitUntil(timeoutMillis = 15_000, condition = shows)
        }
    }

    @Test
    fun startRouteFollowsOnboardingFlagThenSession() {
        start(onboardingDone = false, token = null) { shown("Next") }
        start(onboardingDone = true, token = null) { shown("Sign In") }
        // The main screen is recognised by a node whose content description contains
        // Notifications, together with no Sign In text.
        start(onboardingDone = true, token = "session-token") {
            compose.onAllNodesWithContentDescription("Notifications", substring = true).fetchSemanticsNodes().isNotEmpty() &&
                !shown("Sign In")
        }
    }
}
