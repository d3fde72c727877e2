package com.dormevia.app.core.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Maps each stored preferences snapshot to whether a non-blank token is saved. */
class HasTokenFlowCollector<T>(
    private val downstream: FlowCollector<Boolean>,
    private val repository: AuthRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Unchecked cast: a value that is not Preferences throws ClassCastException.
        val preferences = value as Preferences
        // Absent, empty and whitespace-only tokens all emit false.
        downstream.emit(!preferences[repository.tokenKey].isNullOrBlank())
    }
}
