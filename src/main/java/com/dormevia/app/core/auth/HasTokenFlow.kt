/*
 * Cold Flow that, on each collect, subscribes to source and reports for every preferences snapshot
 * whether the repository's token key holds a non-blank value.
 */
package com.dormevia.app.core.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HasTokenFlow(
    private val source: Flow<Preferences>,
    private val repository: AuthRepository,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(HasTokenFlowCollector(collector, repository))
    }
}
