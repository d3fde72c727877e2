package com.dormevia.app.feature.account

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.auth.DormeViaUser
import com.dormevia.app.core.auth.OAuthSession
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.util.AddressFormat
import com.dormevia.app.core.util.NumberFormat
import com.dormevia.app.feature.wallet.copyToClipboard
import com.dormevia.app.feature.wallettransfer.WalletTransferModal
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.components.RemoteAvatarImage
import com.dormevia.app.ui.theme.DashboardTheme
import kotlinx.coroutines.launch

/** Single-line rounded field used across the profile overlay. */
@Composable
internal fun ProfileTextField(value: String, onValueChange: (String) -> Unit, placeholder: String, enabled: Boolean = true) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        singleLine = true,
        placeholder = { Text(placeholder, color = DashboardTheme.textMuted) },
        shape = RoundedCornerShape(ProfileFigma.fieldCornerRadius),
        modifier = Modifier.fillMaxWidth().heightIn(min = ProfileFigma.fieldHeight),
    )
}

/** The account overlay: profile summary, tabs for account, badges and wallets, and session actions. */
@Composable
fun ProfileModalScreen(
    appState: AppState,
    authRepository: AuthRepository,
    onClose: () -> Unit,
    onManageWallet: () -> Unit,
    onImportWallet: () -> Unit,
    viewModel: ProfileViewModel,
) {
    TrackCrashlyticsScreen("Profile")
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uiState by viewModel.uiState.collectAsState()
    val tokenState = appState.accessToken.collectAsState()
    val userState = appState.user.collectAsState()
    val token = tokenState.value
    val user = userState.value
    val address = appState.userAddress(user)
    val pendingCallback by viewModel.pendingOAuthCallback.collectAsState()
    var discordUrl by remember { mutableStateOf<String?>(null) }
    var telegramUrl by remember { mutableStateOf<String?>(null) }
    var showTransfer by remember { mutableStateOf(false) }
    val onUserUpdated: (DormeViaUser) -> Unit = { appState.applySession(it, appState.accessToken.value) }

    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) uploadAvatarFromUri(context, uri, viewModel, address, tokenState, userState)
    }
    val googleLinkLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.completeGoogleLink(result.data, token, address, user?.displayName, user?.photoURL, onUserUpdated)
    }

    LaunchedEffect(Unit) { viewModel.trackAccountDetailsPageView() }
    LaunchedEffect(token, address) {
        viewModel.load(address, token, user?.displayName, user?.photoURL, user?.accountEmail(), user)
    }
    LaunchedEffect(uiState.toastMessage) {
        val message = uiState.toastMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        viewModel.clearToast()
    }
    // A link request opens the provider's own sign-in; the result comes back to the view model.
    LaunchedEffect(uiState.pendingSocialLinkRequest) {
        val platform = uiState.pendingSocialLinkRequest ?: return@LaunchedEffect
        viewModel.clearSocialLinkRequest()
        when (platform) {
            SocialPlatform.GOOGLE -> googleLinkLauncher.launch(viewModel.googleSignInIntent())
            SocialPlatform.DISCORD -> discordUrl = viewModel.oauthUrl(platform)
            SocialPlatform.TELEGRAM -> {
                val url = viewModel.oauthUrl(platform)
                if (url == null) viewModel.showToast("Telegram login is not available") else telegramUrl = url
            }
            SocialPlatform.TWITTER, SocialPlatform.LINKEDIN -> {
                val url = viewModel.oauthUrl(platform) ?: return@LaunchedEffect
                viewModel.prepareOAuthLink(platform)
                OAuthSession.open(context, url)
            }
        }
    }
    // The OAuth code reaches the coordinator through MainActivity's deep link.
    LaunchedEffect(pendingCallback) {
        if (pendingCallback == null) return@LaunchedEffect
        viewModel.consumeOAuthCallback()?.let { callback ->
            viewModel.completeOAuthLink(callback.provider, callback.code, token, address, user?.displayName, user?.photoURL, onUserUpdated)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF050709))
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(ProfileFigma.screenHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(ProfileFigma.fieldSpacing),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Account", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onClose, content = closeIcon)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(ProfileFigma.statGridSpacing)) {
            RemoteAvatarImage(
                url = uiState.avatarUrl,
                modifier = Modifier
                    .size(ProfileFigma.accountAvatarSize)
                    .clip(CircleShape)
                    .clickable { avatarPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            )
            Column {
                Text(uiState.name, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                uiState.username?.let { Text("@$it", color = DashboardTheme.textMuted, fontSize = 13.sp) }
                uiState.email?.let { Text(it, color = DashboardTheme.textMuted, fontSize = 13.sp) }
                Text(
                    "Level ${uiState.level} · ${uiState.point} pts · ${uiState.loginStreak}-day streak",
                    color = ProfileFigma.levelBlue,
                    fontSize = 13.sp,
                )
                if (uiState.isTier88Qualified) {
                    Text(
                        "Tier88",
                        color = ProfileFigma.premiumBadgeText,
                        fontSize = 12.sp,
                        modifier = Modifier.background(ProfileFigma.premiumBadgeBg, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 2.dp),
                    )
                }
                Text(
                    "PnL ${uiState.currentPnlText}",
                    color = if (uiState.currentPnlIsProfit) DashboardTheme.moneyGreen else DashboardTheme.moneyRed,
                    fontSize = 13.sp,
                )
            }
        }
        if (uiState.isLoading) CircularProgressIndicator(color = Color.White)
        uiState.error?.let { Text(it, color = DashboardTheme.moneyRed, fontSize = 13.sp) }

        TabRow(selectedTabIndex = uiState.tab.ordinal, containerColor = Color.Transparent, contentColor = Color.White) {
            ProfileTab.entries.forEach { tab ->
                Tab(
                    selected = uiState.tab == tab,
                    onClick = { viewModel.setTab(tab) },
                    text = { Text(tab.name.lowercase().replaceFirstChar { it.uppercase() }) },
                )
            }
        }
        when (uiState.tab) {
            ProfileTab.ACCOUNT -> AccountTab(uiState, viewModel, token, address, user, appState::applyDisplayName)
            ProfileTab.BADGES -> BadgesTab(uiState)
            ProfileTab.WALLETS -> WalletsTab(uiState, viewModel, token, address, user, onManageWallet, onImportWallet) { showTransfer = true }
        }

        TextButton(onClick = { scope.launch { signOutAndDismissFromModal(authRepository, appState, onClose) } }) {
            Text("Sign Out", color = Color.White)
        }
        TextButton(onClick = { viewModel.showDeleteConfirm(true) }, content = deleteAccountButtonLabel)
    }

    if (uiState.showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { viewModel.showDeleteConfirm(false) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.showDeleteConfirm(false)
                        viewModel.deleteAccount(token) { scope.launch { signOutAndDismissFromOnSignOut(authRepository, appState, onClose) } }
                    },
                    content = deleteAccountButtonLabel,
                )
            },
            dismissButton = { TextButton(onClick = { viewModel.showDeleteConfirm(false) }, content = cancelButtonLabel) },
            title = deleteAccountHeadline,
            text = deleteAccountWarningText,
        )
    }
    if (uiState.showAddWallet) {
        AlertDialog(
            onDismissRequest = { viewModel.showAddWallet(false) },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.bindWallet(token, address, user?.displayName, user?.photoURL) },
                    enabled = !uiState.isBindingWallet,
                ) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { viewModel.showAddWallet(false) }, content = cancelButtonLabel) },
            title = { Text("Add Wallet Address") },
            text = {
                Column {
                    ProfileTextField(uiState.walletInput, viewModel::setWalletInput, "0x...")
                    uiState.walletInputError?.let { Text(it, color = DashboardTheme.moneyRed, fontSize = 12.sp) }
                }
            },
        )
    }
    discordUrl?.let { url ->
        DiscordLoginDialog(
            authUrl = url,
            onResult = { code ->
                discordUrl = null
                viewModel.completeOAuthLink("discord", code, token, address, user?.displayName, user?.photoURL, onUserUpdated)
            },
            onCancel = { discordUrl = null },
            onError = {
                discordUrl = null
                viewModel.showToast(it)
            },
        )
    }
    telegramUrl?.let { url ->
        TelegramLoginDialog(
            authUrl = url,
            onResult = { payload ->
                telegramUrl = null
                viewModel.completeTelegramLink(payload, token, address, user?.displayName, user?.photoURL, onUserUpdated)
            },
            onCancel = { telegramUrl = null },
            onError = {
                telegramUrl = null
                viewModel.showToast(it)
            },
        )
    }
    if (showTransfer) {
        WalletTransferModal(
            fromAddress = user?.managedAddress ?: address.orEmpty(),
            userEmail = uiState.email,
            token = token,
            onDismiss = { showTransfer = false },
        )
    }
}

@Composable
private fun AccountTab(uiState: ProfileUiState, viewModel: ProfileViewModel, token: String?, address: String?, user: DormeViaUser?, onNameSaved: (String) -> Unit) {
    ProfileTextField(uiState.editingName, viewModel::setEditingName, "Display name")
    TextButton(onClick = { viewModel.updateProfile(token, address, user?.displayName, user?.photoURL, onNameSaved) }) {
        Text("Save Name", color = DashboardTheme.accentStrong)
    }
    SocialPlatform.entries.forEach { platform ->
        val connected = when (platform) {
            SocialPlatform.GOOGLE -> uiState.isGoogleConnected
            SocialPlatform.TWITTER -> uiState.isTwitterConnected
            SocialPlatform.TELEGRAM -> uiState.isTelegramConnected
            SocialPlatform.DISCORD -> uiState.isDiscordConnected
            SocialPlatform.LINKEDIN -> uiState.isLinkedInConnected
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(platform.name.lowercase().replaceFirstChar { it.uppercase() }, color = Color.White, modifier = Modifier.weight(1f))
            if (connected) {
                Text("Connected", color = DashboardTheme.moneyGreen, fontSize = 13.sp)
            } else {
                TextButton(onClick = { viewModel.linkSocial(platform) }, enabled = !uiState.socialLinkLoading) { Text("Connect") }
            }
        }
    }
}

@Composable
private fun BadgesTab(uiState: ProfileUiState) {
    Text("${uiState.earnedBadgeCount} of ${uiState.badges.size} earned", color = DashboardTheme.textMuted, fontSize = 13.sp)
    uiState.badges.forEach { badge ->
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(ProfileFigma.statGridSpacing),
            modifier = Modifier.alpha(if (badge.earned) 1f else 0.4f),
        ) {
            BWImage(badge.imagePath, Modifier.size(ProfileFigma.summaryAvatarSize))
            Column {
                Text(badge.title, color = Color.White, fontWeight = FontWeight.SemiBold)
                Text(badge.subtitle, color = DashboardTheme.textMuted, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun WalletsTab(
    uiState: ProfileUiState,
    viewModel: ProfileViewModel,
    token: String?,
    address: String?,
    user: DormeViaUser?,
    onManageWallet: () -> Unit,
    onImportWallet: () -> Unit,
    onTransfer: () -> Unit,
) {
    val context = LocalContext.current
    uiState.wallets.forEach { row ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(DashboardTheme.glassSurface, RoundedCornerShape(ProfileFigma.fieldCornerRadius / 2))
                .padding(ProfileFigma.panelInnerPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text("${row.label} · ${row.chain}", color = Color.White, fontWeight = FontWeight.SemiBold)
                Text(
                    AddressFormat.ellipsis(row.address),
                    color = DashboardTheme.textMuted,
                    fontFamily = FontFamily.Monospace,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable {
                        context.copyToClipboard("address", row.address)
                        viewModel.copyAddress(row.address)
                    },
                )
                Text("$" + NumberFormat.separator(row.assetText), color = DashboardTheme.textSecondary, fontSize = 12.sp)
            }
            if (!row.isMain) {
                IconButton(
                    onClick = { viewModel.unbindWallet(row.address, token, address, user?.displayName, user?.photoURL) },
                    enabled = !uiState.isBindingWallet,
                    content = unbindIcon,
                )
            }
        }
    }
    TextButton(onClick = { viewModel.showAddWallet(true) }) { Text("Add Wallet Address", color = DashboardTheme.accentStrong) }
    if (uiState.canWalletTransfer) {
        TextButton(onClick = onTransfer) { Text("Transfer", color = DashboardTheme.accentStrong) }
    }
    TextButton(onClick = onManageWallet) { Text("Manage Local Wallets", color = Color.White) }
    TextButton(onClick = onImportWallet) { Text("Import Wallet", color = Color.White) }
}
