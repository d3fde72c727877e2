/*
 * Hilt entry point that hands out the singleton CrashlyticsTracker to code that is not
 * constructor-injected.
 */
package com.dormevia.app.core.crash

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface CrashlyticsEntryPoint {
    fun crashlyticsTracker(): CrashlyticsTracker
}
