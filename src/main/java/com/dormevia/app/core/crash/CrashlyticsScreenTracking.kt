/*
 * Lets composables reach the shared CrashlyticsTracker without injection, by resolving it through
 * the Hilt entry point on the application context, and records the visible screen name on it.
 */
package com.dormevia.app.core.crash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import dagger.hilt.android.EntryPointAccessors

@Composable
fun rememberCrashlyticsTracker(): CrashlyticsTracker {
    val appContext = LocalContext.current.applicationContext
    // Keyed on the application context, so the entry-point lookup runs once and is reused across
    // recompositions.
    return remember(appContext) {
        EntryPointAccessors.fromApplication(appContext, CrashlyticsEntryPoint::class.java)
            .crashlyticsTracker()
    }
}

@Composable
fun TrackCrashlyticsScreen(screen: String) {
    val tracker = rememberCrashlyticsTracker()
    // Keyed on screen, so setScreen runs on first composition and again only when the name
    // changes, not on every recomposition.
    LaunchedEffect(screen) {
        tracker.setScreen(screen)
    }
}
