package com.dormevia.app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.appPreferences: DataStore<Preferences> by preferencesDataStore(name = "dormevia_prefs")

/**
 * The process-wide preferences DataStore; the delegate keeps one instance per file.
 */
fun Context.getDataStore(): DataStore<Preferences> = applicationContext.appPreferences
