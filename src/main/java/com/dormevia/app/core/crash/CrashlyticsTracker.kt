/*
 * Singleton wrapper over the FirebaseCrashlytics instance, so every caller shares one set of
 * custom keys and one breadcrumb log. setScreen combines both: the latest screen overwrites the
 * "screen" key, while each change also appends a log line.
 */
package com.dormevia.app.core.crash

import com.google.firebase.crashlytics.FirebaseCrashlytics

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CrashlyticsTracker @Inject constructor() {
    private val crashlytics = FirebaseCrashlytics.getInstance()

    fun setUserId(userId: String?) {
        // A null or blank id is sent as an empty string, so Crashlytics always receives a non-null
        // value.
        crashlytics.setUserId(userId?.takeIf { it.isNotBlank() }.orEmpty())
    }

    fun setCustomKey(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }

    fun setCustomKey(key: String, value: Int) {
        crashlytics.setCustomKey(key, value)
    }

    fun setScreen(screen: String) {
        // The key holds only the most recent screen, while the log line keeps the order of visits.
        setCustomKey("screen", screen)
        log("screen:$screen")
    }

    fun log(message: String) {
        crashlytics.log(message)
    }

    fun recordException(throwable: Throwable) {
        crashlytics.recordException(throwable)
    }
}
