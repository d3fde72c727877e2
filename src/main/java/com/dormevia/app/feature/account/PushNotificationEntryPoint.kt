/*
 * Exposes the singleton-scoped PushNotificationManager through a Hilt entry point, for code that
 * cannot receive it by constructor injection.
 */
package com.dormevia.app.feature.account

import com.dormevia.app.core.notifications.PushNotificationManager

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * EntryPoint to access PushNotificationManager
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface PushNotificationEntryPoint {
  fun pushNotificationManager(): PushNotificationManager
}
