/*
 * Fetches explore statistics through the view model's userDataStore, mapping failures to an empty
 * list but letting cancellation propagate.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

class ExploreDeferred(
    private val model: DashboardViewModel,
    private val token: String,
    private val forceRefresh: Boolean,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<WalletApi.ParticipantAgent> =
        try {
            model.userDataStore.exploreStatistics(token, forceRefresh)
        } catch (ce: CancellationException) {
            // Caught first because CancellationException is also an Exception and would otherwise
            // be swallowed.
            throw ce
        } catch (_: Exception) {
            emptyList()
        }
}
