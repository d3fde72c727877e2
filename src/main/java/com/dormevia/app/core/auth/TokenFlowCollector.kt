/*
 * Forwards the stored token unchanged, so a blank string passes through, unlike in
 * HasTokenFlowCollector.
 */
package com.dormevia.app.core.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Maps each stored preferences snapshot to the saved token. */
class TokenFlowCollector<T>(
    private val downstream: FlowCollector<String?>,
    private val repository: AuthRepository,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is not checked, so any value that is not Preferences throws a ClassCastException here.
        val preferences = value as Preferences
        downstream.emit(preferences[repository.tokenKey])
    }
}
