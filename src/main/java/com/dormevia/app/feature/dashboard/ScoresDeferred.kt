/*
 * Wraps the userDataStore scores lookup as a suspend callable returning a non-null ScoreBundle,
 * forwarding resolved address, token and forceRefresh with no error handling.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.state.UserDataStore
import kotlinx.coroutines.CoroutineScope

class ScoresDeferred(
    private val model: DashboardViewModel,
    private val resolvedAddress: String,
    private val token: String,
    private val forceRefresh: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope): UserDataStore.ScoreBundle =
        model.userDataStore.scores(resolvedAddress, token, forceRefresh)
}
