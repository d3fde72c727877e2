/*
 * Reads and sets the onboarding-completed flag in an injected preferences DataStore. The flow
 * re-emits whenever the DataStore changes, and the setter writes true asynchronously in the
 * view-model scope.
 */
package com.dormevia.app.ui.onboarding

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.config.AppConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Whether the intro pager has been completed, kept in the shared preferences DataStore.
 */
@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) : ViewModel() {
    private val completedKey = booleanPreferencesKey(AppConfig.ONBOARDING_KEY)

    /**
     * A missing key reads as false, so a store with no entry counts as onboarding not done.
     */
    val onboardingCompleted: Flow<Boolean> = dataStore.data.map { prefs -> prefs[completedKey] == true }

    fun markOnboardingComplete() {
        // Returns before the write lands; the flow emits true once the edit commits.
        viewModelScope.launch { dataStore.edit { it[completedKey] = true } }
    }
}
