/*
 * Wraps one FirebaseAnalytics instance, built from the application context, in a Hilt singleton.
 * The constructor sets platform and version user properties once. track and trackLogin build a
 * fresh Bundle per call, each carrying the same version string. setUserId turns a blank id into
 * null, which clears the identity for later events.
 */
package com.dormevia.app.core.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Fires Firebase Analytics events.
 */
@Singleton
class AnalyticsTracker @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val firebase = FirebaseAnalytics.getInstance(context)

    init {
        // Platform and app version attached as user properties
        firebase.setUserProperty("app_platform", "android")
        firebase.setUserProperty("app_version_name", "0.0.1-beta")
    }

    fun track(event: String, params: Map<String, String> = emptyMap()) {
        val bundle = Bundle().apply {
            putString("app_version_name", "0.0.1-beta")
            // Blank or empty values are skipped, and a non-blank entry keyed app_version_name
            // overwrites the fixed version put just above.
            params.forEach { (key, value) -> if (!value.isNullOrBlank()) putString(key, value) }
        }
        firebase.logEvent(event, bundle)
    }

    fun trackLogin(method: String) {
        val bundle = Bundle().apply {
            putString("method", method)
            putString("app_version_name", "0.0.1-beta")
        }
        firebase.logEvent("login", bundle)
    }

    fun setUserId(userId: String?) {
        firebase.setUserId(userId?.takeIf { it.isNotBlank() })
    }
}
