/*
 * Waits up to 25 seconds for the score bundle and maps each score into ring text and a progress
 * fraction. Any score missing from the bundle keeps its earlier text but has its progress reset to
 * zero. A timeout or an exception only clears scoresLoading.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.state.UserDataStore
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun DashboardViewModel.applyScores(
    scoresDeferred: Deferred<UserDataStore.ScoreBundle>,
) {
    try {
        // On timeout only clear scoresLoading so existing scores are kept
        val bundle = withTimeoutOrNull(25_000L) { scoresDeferred.await() }
            ?: run {
                _uiState.update { state -> state.copy(scoresLoading = false) }
                return
            }
        val social = bundle.social
        val activity = bundle.activity
        val risk = bundle.risk
        val whale = bundle.whale

        _uiState.update { state ->
            state.copy(
                socialScore = social?.let { formatRingPercent(it.socialPercent) } ?: state.socialScore,
                socialProgress = ((social?.socialPercent ?: 0.0) / 100.0).toFloat(),
                activityScore = activity?.let { formatRingPercent(it.activityPercent) } ?: state.activityScore,
                activityProgress = ((activity?.activityPercent ?: 0.0) / 100.0).toFloat(),
                riskScore = risk?.let { formatRiskRing(it.riskScore) } ?: state.riskScore,
                riskProgress = ((risk?.riskScore ?: 0.0) / 10.0).toFloat().coerceIn(0f, 1f),
                whaleScore = whale?.totalScore?.let { formatWhaleScore(it.toDouble()) } ?: state.whaleScore,
                socialDetail = social,
                activityDetail = activity,
                riskDetail = risk,
                consumerScore = whale ?: state.consumerScore,
                scoresLoading = false,
            )
        }
    } catch (_: Exception) {
        _uiState.update { state ->
            state.copy(
                scoresLoading = false,
            )
        }
    }
}
