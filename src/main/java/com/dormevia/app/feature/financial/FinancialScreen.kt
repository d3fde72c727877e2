/*
 * Renders the financial dashboard page. It reads UI state from FinancialViewModel and the token
 * and user from AppState, then sends user actions back to the view model or out through navigation
 * callbacks. Effects keyed on the authentication flag, wallet address and token drive page-view
 * tracking and data loading, and a profile photo returned by the view model is written back into
 * AppState. The scrolling body shows balance, score and profile sections. The trade and claim
 * modals are composed after the page layout: the trade modal is driven by a local flag, the claim
 * modal by view-model state.
 */
package com.dormevia.app.feature.financial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.state.ScorePagePayload
import com.dormevia.app.core.state.WhaleScorePagePayload
import com.dormevia.app.ui.components.DashboardPushedPageLayout
import com.dormevia.app.ui.theme.DashboardTheme
import com.dormevia.app.ui.util.rememberPrivateKeyResolver
import kotlinx.coroutines.launch

@Composable
fun FinancialScreen(
    appState: AppState,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onOpenScorePage: (ScorePagePayload) -> Unit = {},
    onNotifications: () -> Unit = {},
    viewModel: FinancialViewModel = hiltViewModel(),
) {
    // Each new view-model state triggers recomposition, so every read of ui below reflects the
    // latest snapshot.
    val ui by viewModel.uiState.collectAsState()
    val token by appState.accessToken.collectAsState()
    val user by appState.user.collectAsState()
    // Recomputed on each composition from the current token, so a change here restarts the effects
    // keyed on it.
    val isAuthenticated = appState.isAuthenticated(token)
    val walletAddress = appState.userAddress(user)
    val pkResolver = rememberPrivateKeyResolver()
    val scope = rememberCoroutineScope()

    // Held only in this composable via remember, not rememberSaveable, so the open trade modal is
    // forgotten when the screen leaves composition.
    var showTrade by remember { mutableStateOf(false) }

    // Precedence picks the reported screen name: the trade modal wins over the claim modal, which
    // wins over the base page, so with both open it reports FinancialTrade.
    TrackCrashlyticsScreen(
        when {
            showTrade -> "FinancialTrade"
            ui.showClaimModal -> "ClaimBluai"
            else -> "Financial"
        },
    )

    // Runs on first composition and again each time the flag flips. When signed out it pops this
    // screen before opening login, so the page view is only tracked for authenticated visits.
    LaunchedEffect(isAuthenticated) {
        if (!isAuthenticated) {
            onBack()
            onLogin()
            return@LaunchedEffect
        }
        viewModel.trackPageView()
    }

    // Restarts whenever the address, token or authentication flag changes, so a new wallet or
    // refreshed token reloads the data; signed-out states load nothing.
    LaunchedEffect(walletAddress, token, isAuthenticated) {
        if (!isAuthenticated) return@LaunchedEffect
        viewModel.load(address = walletAddress, token = token)
    }

    LaunchedEffect(ui.profilePhotoURL) {
        // A null photo is ignored, so an existing user photo is never cleared by this effect.
        val photo = ui.profilePhotoURL ?: return@LaunchedEffect
        appState.mergeUser(photoURL = photo)
    }

    // The photo from the view model takes precedence over the one stored on the user.
    val avatarUrl = ui.profilePhotoURL ?: appState.userPhotoURL(user)

    DashboardPushedPageLayout(
        appState = appState,
        profilePhotoURL = avatarUrl,
        onBack = onBack,
        onNotifications = onNotifications,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Placed outside the scrolling column, so the error text stays pinned above the
            // content.
            ui.errorMessage?.let { err ->
                Text(
                    text = err,
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color(0xFFFF8800),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // weight(1f) gives this column the height left below the error text, and the 120dp
            // bottom padding keeps the last section clear of the bottom edge.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(
                        top = DashboardTheme.scrollContentTopPadding,
                        bottom = 120.dp,
                    ),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                FinancialTotalBalanceCard(
                    totalBalance = ui.totalBalance,
                    pnlLine = ui.pnlLine,
                    pnlIsPositive = ui.pnlIsPositive,
                    walletHoldingsUsd = ui.walletHoldingsUsd,
                    agentAllocationsUsd = ui.agentAllocationsUsd,
                    balanceLoading = ui.balanceLoading,
                    allocationsLoading = ui.agentAllocationsLoading,
                )
                // Each ring is enabled only when its detail is present, and its click handler
                // checks for null again, so no score page opens without data. The whale payload is
                // built at click time from the current ui, with a total score of 0.0 when no
                // consumer score is loaded.
                FinancialScoreRingsCard(
                    social = ui.socialScore,
                    activity = ui.activityScore,
                    risk = ui.riskScore,
                    socialProgress = ui.socialProgress,
                    activityProgress = ui.activityProgress,
                    riskProgress = ui.riskProgress,
                    whaleScore = ui.whaleScore,
                    whaleTotalScore = ui.consumerScore?.totalScore ?: 0.0,
                    scoresLoading = ui.scoresLoading,
                    socialEnabled = ui.socialDetail != null,
                    activityEnabled = ui.activityDetail != null,
                    riskEnabled = ui.riskDetail != null,
                    onSocial = {
                        ui.socialDetail?.let { onOpenScorePage(ScorePagePayload.Social(it)) }
                    },
                    onActivity = {
                        ui.activityDetail?.let { onOpenScorePage(ScorePagePayload.Activity(it)) }
                    },
                    onRisk = {
                        ui.riskDetail?.let { onOpenScorePage(ScorePagePayload.Risk(it)) }
                    },
                    onReviewScore = {
                        onOpenScorePage(
                            ScorePagePayload.Whale(
                                WhaleScorePagePayload(
                                    bundle = ui.consumerScore,
                                    defiAssets = ui.defiAssets,
                                    social = ui.socialDetail,
                                    activity = ui.activityDetail,
                                    risk = ui.riskDetail,
                                    isPremium = ui.isPremium,
                                    isLoading = ui.isLoading,
                                    profilePhotoURL = ui.profilePhotoURL ?: appState.userPhotoURL(user),
                                ),
                            ),
                        )
                    },
                )
                // The PnL period handler is the only one here that also forwards the wallet
                // address and token to the view model.
                FinancialProfileSection(
                    ui = ui,
                    onClaim = viewModel::openClaimModal,
                    onProfileTabChange = viewModel::setProfileTab,
                    onPriceTabChange = viewModel::setPriceTab,
                    onPnlPeriodChange = { period ->
                        viewModel.setPnlPeriod(period, walletAddress, token)
                    },
                    onPnlCategorySelect = viewModel::selectPnLCategory,
                    onEarningsTabChange = viewModel::setEarningsTab,
                    onTrade = { showTrade = true },
                )
            }
        }
    }

    if (showTrade) {
        // Strip thousands separators before parsing the displayed price.
        val price = ui.priceDisplay.replace(",", "").toDoubleOrNull() ?: 0.0
        // The BLUAI tab receives the parsed number; every other tab receives the displayed string
        // unchanged.
        if (ui.priceTab == PriceTab.BLUAI) {
            BLUAITradeModal(
                priceUsdc = price,
                walletAddress = walletAddress,
                onDismiss = { showTrade = false },
            )
        } else {
            FinancialTradeModal(
                priceUsd = ui.priceDisplay,
                walletAddress = walletAddress,
                onDismiss = { showTrade = false },
            )
        }
    }

    // Both the flag and the reward must hold, which lets the !! below rely on this check against
    // the same state snapshot.
    if (ui.showClaimModal && ui.claimReward != null) {
        ClaimBLUAIModal(
            reward = ui.claimReward!!,
            isClaiming = ui.isClaiming,
            errorMessage = ui.claimError,
            onDismiss = viewModel::closeClaimModal,
            onClaim = {
                scope.launch {
                    // Runs in the composition's coroutine scope, so it is cancelled if the screen
                    // leaves composition. A null result falls back to the wallet address with no
                    // private key.
                    val ctx = pkResolver.resolveTransaction(walletAddress)
                    viewModel.claimBLUAI(
                        address = ctx?.address ?: walletAddress,
                        privateKeyHex = ctx?.privateKeyHex,
                    )
                }
            },
        )
    }
}
