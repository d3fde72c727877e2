/*
 * Starts the dashboard's result handlers as five sibling coroutines in the caller's scope, one per
 * group of pending fetches, so no handler waits on another's fetches. Launch order does not fix
 * completion order; each handler runs as soon as the results it awaits are ready, and the two
 * agent and profile handlers each change the shared UI state through their own update. Only the
 * profile handler's Job is returned.
 */
package com.dormevia.app.feature.dashboard

import com.dormevia.app.core.agents.AgentRepository
import com.dormevia.app.core.network.InvestmentApi
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.state.UserDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun DashboardViewModel.launchDashboardLoad(
    scope: CoroutineScope,
    pnlDeferred: kotlinx.coroutines.Deferred<WalletApi.ConsumerPnl?>,
    statsDeferred: kotlinx.coroutines.Deferred<AgentRepository.AssetStatsPayload>,
    virtualStatsDeferred: kotlinx.coroutines.Deferred<AgentRepository.AssetStatsPayload>,
    virtualTradeDeferred: kotlinx.coroutines.Deferred<com.dormevia.app.core.network.VirtualTradeChartData>,
    usdcPositionsDeferred: kotlinx.coroutines.Deferred<List<InvestmentApi.WithdrawPosition>>,
    onChainAllocDeferred: kotlinx.coroutines.Deferred<Map<String, Double>>,
    scoresDeferred: kotlinx.coroutines.Deferred<UserDataStore.ScoreBundle>,
    agentsDeferred: kotlinx.coroutines.Deferred<List<WalletApi.ParticipantAgent>>,
    exploreDeferred: kotlinx.coroutines.Deferred<List<WalletApi.ParticipantAgent>>,
    profileDeferred: kotlinx.coroutines.Deferred<WalletApi.UserProfile?>,
    defiDeferred: kotlinx.coroutines.Deferred<WalletApi.DefiWalletAssets>,
    target: String,
    authPhotoUrl: String?,
    consumerInfo: WalletApi.ConsumerInfo?,
    sessionKey: String?,
    onUserResolved: ((String?, String?) -> Unit)?,
    resolvedAddress: String?,
): kotlinx.coroutines.Job {
    scope.launch {
        applyPnl(pnlDeferred)
    }
    scope.launch {
        applyAssetStats(
            statsDeferred,
            virtualStatsDeferred,
            virtualTradeDeferred,
            usdcPositionsDeferred,
            onChainAllocDeferred,
        )
    }
    scope.launch {
        applyScores(scoresDeferred)
    }
    scope.launch {
        applyAgentLists(agentsDeferred, exploreDeferred)
    }
    // The returned job lets the caller wait for or cancel just the profile step, which is the one
    // that invokes the user-resolved callback.
    return scope.launch {
        applyProfile(
            profileDeferred,
            defiDeferred,
            target,
            authPhotoUrl,
            consumerInfo,
            sessionKey,
            onUserResolved,
            resolvedAddress,
        )
    }
}
