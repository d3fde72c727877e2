/*
 * Renders the node dashboard. It collects the view model's UI state, displayed reward value and
 * token balance, plus the app state's token and user, and passes the user's address and token to
 * the view model whenever either changes. Until the first load finishes it shows a skeleton, then
 * the header, tabs, activation, earnings, community and leaderboard sections. Modals are drawn
 * after the page, each shown by its own flag in the UI state and closed through a matching view
 * model callback. An error dialog offers a retry only when the load failed.
 */
package com.dormevia.app.feature.node

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.state.AppState
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.DashboardPushedPageLayout
import com.dormevia.app.ui.screens.node.NodeViewModel
import com.dormevia.app.ui.util.rememberPrivateKeyResolver
import com.dormevia.app.domain.model.NodeUiState
import kotlinx.coroutines.launch

@Composable
fun NodeScreen(
    appState: AppState,
    onBack: () -> Unit,
    onNavigateToNotifications: () -> Unit = {},
    viewModel: NodeViewModel = hiltViewModel(),
) {
    // Each collectAsState recomposes the screen on every emission, so the sections and modals
    // below always read the latest snapshot.
    val state by viewModel.uiState.collectAsState()
    val displayValue by viewModel.displayValue.collectAsState()
    val bluaiBalance by viewModel.bluaiBalance.collectAsState()
    val token by appState.accessToken.collectAsState()
    val user by appState.user.collectAsState()
    // The address is derived from the current user on each recomposition; it keys the effect below
    // and is passed to the header, community section and activation submit.
    val userAddress = appState.userAddress(user).orEmpty()
    val privateKeyResolver = rememberPrivateKeyResolver()
    // This scope is bound to the composition, so a launched activation submit is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The first matching flag wins. For example, if both showUnlockModal and showClaimModal are
    // true, the tracked screen name is "NodeUnlock"; with no flag set it is "Nodes".
    TrackCrashlyticsScreen(
        when {
            state.showUnlockModal -> "NodeUnlock"
            state.showClaimModal -> "NodeClaim"
            state.showClaimHistory -> "NodeClaimHistory"
            state.showHowToRun -> "NodeHowToRun"
            state.showExplore -> "NodeExplore"
            state.showLicense -> "NodeLicense"
            state.showJoinModal -> "NodeLicenseJoin"
            else -> "Nodes"
        }
    )

    // Keyed on both values, so the effect restarts and calls setAddress again whenever the address
    // or the access token changes, such as when a null token becomes a real one.
    LaunchedEffect(userAddress, token) {
        viewModel.setAddress(userAddress, token)
    }

    // The dialog stays up while error is non-null; dismissing it only clears the error.
    state.error?.let { error ->
        AlertDialog(
            onDismissRequest = viewModel::clearError,
            confirmButton = {
                if (state.loadFailed) {
                    // The error is cleared before refresh, so the dialog closes even when the
                    // refresh reports a new error later.
                    TextButton(onClick = { viewModel.clearError(); viewModel.refresh() }) { Text("Retry") }
                } else {
                    TextButton(onClick = viewModel::clearError) { Text("OK") }
                }
            },
            title = { Text("Error") },
            text = { Text(error) },
        )
    }

    DashboardPushedPageLayout(
        appState = appState,
        appState.userPhotoURL(user),
        onBack = onBack,
        onNotifications = onNavigateToNotifications,
    ) {
        // The 120dp bottom padding keeps the last section scrollable above the lower edge of the
        // page.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(top = 12.dp)
                .padding(bottom = 120.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // hasLoaded gates all real content, so no section reads state before the first load
            // has completed.
            if (!state.hasLoaded) {
                NodeContentSkeleton()
            } else {
                HeaderRow(state, displayValue, userAddress, viewModel)

                NodeTabSwitcher(state, viewModel, viewModel::selectTab)

                ActivationSection(state, viewModel, context)

                // lastOrNull passes the newest entry, assuming the logs are in time order, and
                // passes null when the logs are empty; the full list goes alongside it.
                NodeEarningsPanel(state.rewardLogs.lastOrNull(), state.rewardLogs, state.isTier88)

                // The trailing lambda opens the sale page through an ACTION_VIEW intent, which any
                // app able to handle the link can receive.
                NodeCommunitySection(state, viewModel, userAddress) {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://nodes.shop.example/sale")),
                    )
                }

                NodeLeaderBoardSection(state, viewModel)
            }
        }
    }

    // Modals
    if (state.showUnlockModal) {
        // Submitting the unlock form launches StakeNodesAction with the remembered key resolver
        // and the current address, outside the composition's recomposition cycle.
        NodeUnlockModal(
            state = state,
            bluaiBalance = bluaiBalance,
            onDismiss = viewModel::closeUnlock,
            onSubmit = { amount, months ->
                scope.launch { StakeNodesAction(privateKeyResolver, userAddress, viewModel, amount, months) }
            },
        )
    }

    if (state.showClaimModal) {
        NodeClaimModal(
            state.totalRewards,
            state.claimSubmitting,
            viewModel::closeClaim,
            { viewModel.claimNodeRewards(it) },
        )
    }

    if (state.showClaimHistory) {
        NodeClaimHistoryModal(state.claimRecords, state.claimHistoryLoading, viewModel::closeClaimHistory)
    }

    if (state.showHowToRun) {
        NodeHowToRunModal(onDismiss = viewModel::closeHowToRun)
    }

    if (state.showExplore) {
        NodeExploreModal(state.masterNodeList, viewModel::closeExplore)
    }

    if (state.showLicense) {
        NodeLicenseModal(state.licenseList, viewModel::closeLicense)
    }

    // The join modal needs both a leader address and showJoinModal. If the flag is set while the
    // address is null, nothing is drawn, although the tracked name still reads "NodeLicenseJoin".
    state.joinLeaderAddress?.let { joinLeaderAddress ->
        if (state.showJoinModal) {
            NodeLicenseJoinModal(
                leaderAddress = joinLeaderAddress,
                licenseList = state.licenseList,
                isJoining = state.isJoining,
                joinError = state.joinError,
                onDismiss = viewModel::closeJoin,
                onClearError = viewModel::clearJoinError,
                onJoin = viewModel::joinCommunity,
            )
        }
    }
}

/**
 * Header row with the title and today's animated reward value on the left and the wallet card on
 * the right.
 */
@Composable
private fun HeaderRow(
    state: NodeUiState,
    displayValue: Double,
    userAddress: String,
    viewModel: NodeViewModel,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both halves use weight(1f), so they split the row width equally after the 8dp gap.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            NodeGradientTitleText("AI Nodes", 24.sp)
            Text("Today's Rewards", color = Color(0xFF9098A0), fontSize = 16.sp)
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.height(28.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BWImage("mobile/node/coin", Modifier.size(24.dp))
                NodeScrollingNumber(displayValue)
            }
        }
        // The wallet card routes the license, claim and claim-history actions to the view model's
        // open methods, which set the flags that show the matching modals.
        NodeWalletCard(
            positionWallet = userAddress,
            totalRewards = state.totalRewards,
            onLicense = viewModel::openLicense,
            onClaim = viewModel::openClaim,
            onClaimHistory = viewModel::openClaimHistory,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * Wraps the activation card and gives it the same sale-page launcher that the community section
 * uses.
 */
@Composable
private fun ActivationSection(
    state: NodeUiState,
    viewModel: NodeViewModel,
    context: Context,
) {
    NodeActivationCard(
        state,
        viewModel,
        {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://nodes.shop.example/sale")),
            )
        },
    )
}
