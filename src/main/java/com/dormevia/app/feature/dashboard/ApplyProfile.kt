/*
 * Waits for the profile and DeFi fetches, refreshes the target's daily outlook read, reports the
 * resolved user, then writes name, photo, streak and badges into dashboard state.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.network.WalletProfileScores
import kotlinx.coroutines.flow.update

internal suspend fun DashboardViewModel.applyProfile(
    profileDeferred: kotlinx.coroutines.Deferred<WalletApi.UserProfile?>,
    defiDeferred: kotlinx.coroutines.Deferred<WalletApi.DefiWalletAssets>,
    target: String,
    authPhotoUrl: String?,
    consumerInfo: WalletApi.ConsumerInfo?,
    sessionKey: String?,
    onUserResolved: ((String?, String?) -> Unit)?,
    resolvedAddress: String?,
) {
    val profile = profileDeferred.await()
    val defiAssets = defiDeferred.await()
    refreshDailyOutlookRead(target)
    // Photo precedence: stored profile URL, then the auth URL, then the consumer photo passed
    // through resolveMediaURL.
    val resolvedPhotoUrl = profile?.photoURL
        ?: authPhotoUrl
        ?: WalletProfileScores.resolveMediaURL(consumerInfo?.photoURL)

    // Reports the user only if this load is still the active session, so a superseded load stays
    // silent.
    if (activeLoadKey == sessionKey) {
        onUserResolved?.invoke(resolvedAddress, resolvedPhotoUrl)
    }
    _uiState.update { state ->
        state.copy(
            defiAssets = defiAssets,
            displayName = profile?.displayName?.takeIf { it.isNotBlank() }
                ?: consumerInfo?.displayName?.takeIf { it.isNotBlank() }
                ?: state.displayName,
            profilePhotoURL = resolvedPhotoUrl,
            loginStreak = consumerInfo?.loginStreak ?: consumerInfo?.consecutiveLoginDays ?: 0,
            linkedinBadgeEarned = consumerInfo?.isLinkedInLinked == true || consumerInfo?.linkedinBadge == true,
            nodeBadgeEarned = consumerInfo?.hasNodes == true || consumerInfo?.nodeBadge == true,
            isPremium = consumerInfo?.isTier88User == true || consumerInfo?.isPremium == true,
        )
    }
}
