/*
 * Cold Flow that emits, for each preferences snapshot from source, the value under the
 * repository's token key, or null when it is unset.
 */
package com.dormevia.app.core.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TokenFlow(
    private val source: Flow<Preferences>,
    private val repository: AuthRepository,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(TokenFlowCollector(collector, repository))
    }
}
