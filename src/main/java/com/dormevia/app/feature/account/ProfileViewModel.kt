/*
 * A view model for the account profile screen that keeps one ProfileUiState flow, which the screen
 * reads and every method replaces through update. load shows the signed-in user's connection flags
 * at once, then refreshProfileData fetches consumer info, PnL and social connections in parallel,
 * resolves an address, fetches the profile and merges everything with fallbacks into the state.
 * Name, avatar and wallet actions call WalletApi and then, except for the name change, run
 * refreshProfileData again before showing a toast. Social linking starts by recording a pending
 * request for the screen, and the result comes back through one of the complete methods, which
 * hand the updated user to the caller before refreshing.
 */
package com.dormevia.app.feature.account

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.auth.DormeViaUser
import com.dormevia.app.core.auth.GoogleSignInHelper
import com.dormevia.app.core.auth.SocialLinkAccount
import com.dormevia.app.core.auth.SocialLinkCoordinator
import com.dormevia.app.core.auth.SocialLinkService
import com.dormevia.app.core.auth.SocialLinks
import com.dormevia.app.core.auth.TelegramLoginService
import com.dormevia.app.core.network.SessionAddressResolver
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.network.WalletProfileScores
import com.dormevia.app.core.util.NumberFormat
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State is one immutable ProfileUiState changed through copy, so each method sets only the fields
 * it owns and keeps the rest as the last update left them.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val walletApi: WalletApi,
    private val authRepository: AuthRepository,
    private val socialLinkService: SocialLinkService,
    private val socialLinkCoordinator: SocialLinkCoordinator,
    private val googleSignInHelper: GoogleSignInHelper,
    private val analytics: AnalyticsTracker
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()
    /**
     * The pending OAuth callback lives in the shared coordinator, not in this state, and
     * consumeOAuthCallback takes it from there.
     */
    val pendingOAuthCallback = socialLinkCoordinator.pendingCallback

    fun trackAccountDetailsPageView() {
        analytics.track("mobile_accountdetails_page_view")
    }

    /**
     * A null or blank token returns at once and leaves the state as it is. Connection flags are
     * filled from fallbackUser before any network call, so a null user shows every platform as not
     * connected. Here fallbackEmail comes before the user's account email, while
     * refreshProfileData checks the user's email first.
     */
    fun load(address: String?, token: String?, fallbackName: String?, fallbackPhoto: String?, fallbackEmail: String? = null, fallbackUser: DormeViaUser? = null) {
        if (token.isNullOrBlank()) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isLoading = true,
                    error = null,
                    isLinkedInConnected = fallbackUser?.socialLinks?.isLinkedInConnected == true,
                    email = fallbackEmail ?: fallbackUser?.accountEmail(),
                    isGoogleConnected = fallbackUser?.socialLinks?.isGoogleConnected == true,
                    isTwitterConnected = fallbackUser?.socialLinks?.isTwitterConnected == true,
                    isTelegramConnected = fallbackUser?.socialLinks?.isTelegramConnected == true,
                    isDiscordConnected = fallbackUser?.socialLinks?.isDiscordConnected == true
                )
            }
            try {
                refreshProfileData(address, token, fallbackName, fallbackPhoto, fallbackEmail, fallbackUser)
            } catch (error: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        name = fallbackName ?: "User",
                        editingName = fallbackName ?: "",
                        avatarUrl = WalletProfileScores.resolveMediaURL(fallbackPhoto),
                        email = fallbackEmail ?: fallbackUser?.accountEmail(),
                        error = error.message
                    )
                }
            }
        }
    }

    private suspend fun refreshProfileData(
        address: String?,
        token: String,
        fallbackName: String?,
        fallbackPhoto: String?,
        fallbackEmail: String? = null,
        fallbackUser: DormeViaUser? = null
    ) {
        // If any of the three parallel fetches throws, coroutineScope cancels the other two and
        // rethrows, so callers see one exception and nothing in the state changes.
        coroutineScope {
            val infoDeferred = async { walletApi.fetchConsumerInfo(token) }
            val pnlDeferred = async { fetchConsumerPnl(walletApi, token) }
            val socialDeferred = async { walletApi.fetchAccountSocialConnections(token) }

            val info = infoDeferred.await()
            val pnl = pnlDeferred.await()
            val social = socialDeferred.await()
            // The resolver comes first, then a non-blank info address. When both are missing the
            // profile is not fetched and the wallet rows come only from the PnL addresses.
            val profileAddress = SessionAddressResolver.resolve(walletApi, address, token)
                ?: info?.address?.takeIf { it.isNotBlank() }
            // A failed profile fetch falls back to consumer info.
            val profile = profileAddress?.let { runCatching { walletApi.fetchUserProfile(it, token) }.getOrNull() }
            val authAvatar = WalletProfileScores.resolveMediaURL(fallbackPhoto)
            // The profile photo URL is used as given. Only the two fallbacks pass through
            // resolveMediaURL.
            val avatar = profile?.photoURL ?: authAvatar ?: WalletProfileScores.resolveMediaURL(info?.photoURL)
            val wallets = buildWalletRows(pnl, profileAddress)
            val badges = buildBadges(info)
            val earnedBadgeCount = badges.count { it.earned }
            // Blank names are skipped, so a profile name of "  " with an info name of "Ann" gives
            // "Ann". When all three are blank or null the name is "User".
            val name = profile?.displayName?.takeIf { it.isNotBlank() }
                ?: info?.displayName?.takeIf { it.isNotBlank() }
                ?: fallbackName?.takeIf { it.isNotBlank() }
                ?: "User"
            val dormeviaEmail = fallbackUser?.accountEmail()
            // The user's account email wins without a blank check. The other three sources count
            // only when they are not blank, and the result may still be null.
            val resolvedEmail = dormeviaEmail
                ?: fallbackEmail?.takeIf { it.isNotBlank() }
                ?: info?.email?.takeIf { it.isNotBlank() }
                ?: social?.email?.takeIf { it.isNotBlank() }
            val pnlValue = pnl?.totalPnl ?: 0.0
            // A total of -1234.5 gives "-$" followed by NumberFormat.separator(1234.5). Zero gets
            // no sign, and a missing total gives "$0". A missing or zero total still counts as
            // profit, because pnlValue defaults to 0.0.
            val pnlText = pnl?.totalPnl?.let { value ->
                val sign = when {
                    value > 0 -> "+"
                    value < 0 -> "-"
                    else -> ""
                }
                "$sign$" + NumberFormat.separator(abs(value))
            } ?: "$0"
            // Without a user, as after an avatar upload or a wallet bind, the connection flags already shown are kept.
            val linkedInConnected = fallbackUser?.socialLinks?.isLinkedInConnected == true || info?.isLinkedInLinked == true ||
                (fallbackUser == null && _uiState.value.isLinkedInConnected)
            // editingName is replaced only while it is blank, so text the user is typing survives
            // a refresh. Level defaults to 1, points fall back from point to xp to 0, and the
            // streak from consecutiveLoginDays to loginStreak to 0.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    name = name,
                    editingName = it.editingName.ifBlank { name },
                    username = info?.username,
                    email = resolvedEmail,
                    avatarUrl = avatar,
                    level = info?.level ?: 1,
                    point = info?.point ?: info?.xp ?: 0,
                    loginStreak = info?.consecutiveLoginDays ?: info?.loginStreak ?: 0,
                    isTier88Qualified = info?.isTier88User == true || info?.isPremium == true,
                    canWalletTransfer = info?.canWalletTransfer == true,
                    isLinkedInConnected = linkedInConnected,
                    currentPnlText = pnlText,
                    currentPnlIsProfit = pnlValue >= 0.0,
                    wallets = wallets,
                    badges = badges,
                    earnedBadgeCount = earnedBadgeCount,
                    isGoogleConnected = if (fallbackUser == null) it.isGoogleConnected else fallbackUser.socialLinks?.isGoogleConnected == true,
                    isTwitterConnected = if (fallbackUser == null) it.isTwitterConnected else fallbackUser.socialLinks?.isTwitterConnected == true,
                    isTelegramConnected = if (fallbackUser == null) it.isTelegramConnected else fallbackUser.socialLinks?.isTelegramConnected == true,
                    isDiscordConnected = if (fallbackUser == null) it.isDiscordConnected else fallbackUser.socialLinks?.isDiscordConnected == true
                )
            }
        }
    }

    /**
     * Rows follow the PnL address order. Index 0 is "Main Wallet" and isMain, and index 2 is
     * labelled "Wallet 3". A missing type becomes "EVM", and a row with no asset total takes the
     * PnL-wide total, then 0.0.
     */
    private fun buildWalletRows(pnl: WalletApi.ConsumerPnl?, profileAddress: String?): List<ProfileWalletRow> {
        val addresses = pnl?.addresses.orEmpty()
        if (addresses.isNotEmpty()) {
            return addresses.mapIndexed { index, item ->
                ProfileWalletRow(
                    address = item.address,
                    label = if (index == 0) "Main Wallet" else "Wallet ${index + 1}",
                    chain = (item.type ?: "evm").uppercase(),
                    assetText = item.totalAssets ?: pnl?.totalAssets ?: 0.0,
                    isMain = index == 0
                )
            }
        }
        // With no PnL addresses, the resolved profile address becomes a single main EVM row. With
        // no address the list is empty.
        return profileAddress
            ?.let { listOf(ProfileWalletRow(address = it, label = "Main Wallet", chain = "EVM", assetText = pnl?.totalAssets ?: 0.0, isMain = true)) }
            .orEmpty()
    }

    private fun isValidEvmAddress(address: String): Boolean {
        // The pattern is anchored, so it matches exactly 42 characters: "0x" followed by 40 hex
        // digits of either case.
        return address.matches(Regex("^0x[a-fA-F0-9]{40}$"))
    }

    /**
     * The four badges always come back in this order, each earned either through the account state
     * or through an explicit badge flag.
     */
    private fun buildBadges(info: WalletApi.ConsumerInfo?): List<ProfileBadge> {
        val linkedIn = info?.isLinkedInLinked == true || info?.linkedinBadge == true
        val nodes = info?.hasNodes == true || info?.nodeBadge == true
        // Staking needs both nodes and a stake unless stakingBadge is set. info.isStaked is
        // reached only after hasNodes == true has proved info is not null.
        val staking = (info?.hasNodes == true && info.isStaked == true) || info?.stakingBadge == true
        val communityLeader = info?.isTier88User == true || info?.isLeader == true || info?.communityLeaderBadge == true
        return listOf(
            ProfileBadge("linkedin-verified", "LinkedIn Verified", "LinkedIn account connected", "v4/badge_linkedin-verified", linkedIn),
            ProfileBadge("nodes", "Nodes", "Runs a Master / Common node", "v4/badge_nodes", nodes),
            ProfileBadge("staking", "Staking", "Has staked BLUAI / veBLUAI", "v4/badge_staking", staking),
            ProfileBadge("nodes-leader", "Nodes Community - Online", "Recognized community leader", "v4/badge_nodes_leader", communityLeader)
        )
    }

    fun setTab(tab: ProfileTab) = _uiState.update { it.copy(tab = tab) }
    fun setEditingName(value: String) = _uiState.update { it.copy(editingName = value) }
    fun clearToast() = _uiState.update { it.copy(toastMessage = null) }
    fun showToast(message: String) = _uiState.update { it.copy(toastMessage = message) }
    /**
     * Only the toast text is set here.
     */
    fun copyAddress(address: String) = _uiState.update { it.copy(toastMessage = "Copied to clipboard") }
    fun showDeleteConfirm(show: Boolean) = _uiState.update { it.copy(showDeleteConfirm = show) }
    /**
     * Closing the sheet clears the typed address and opening it keeps it. Either way any earlier
     * validation error is removed.
     */
    fun showAddWallet(show: Boolean) = _uiState.update { it.copy(showAddWallet = show, walletInput = if (show) it.walletInput else "", walletInputError = null) }
    fun setWalletInput(value: String) = _uiState.update { it.copy(walletInput = value, walletInputError = null) }

    /**
     * The trimmed editing name must not be empty and the token must not be blank, otherwise the
     * call returns without any message.
     */
    fun updateProfile(token: String?, address: String?, fallbackName: String?, fallbackPhoto: String?, onNameSaved: (String) -> Unit) {
        val name = _uiState.value.editingName.trim()
        if (name.isEmpty()) return
        if (token.isNullOrBlank()) return
        viewModelScope.launch {
            try {
                walletApi.updateConsumerProfile(name, token)
                // Only the name changes on success. The profile is not refetched; the caller hands
                // the name on to the signed-in user.
                _uiState.update { it.copy(name = name, toastMessage = "Name updated successfully") }
                // The callback runs only after the API call succeeds and the state already shows
                // the new name.
                onNameSaved(name)
            } catch (error: Exception) {
                _uiState.update { it.copy(toastMessage = error.message) }
            }
        }
    }

    /**
     * The bytes are always sent as "avatar.jpg" with type image/jpeg. A refreshed token replaces
     * the given one when the repository returns one.
     */
    fun uploadAvatar(bytes: ByteArray, token: String?, address: String?, fallbackName: String?, fallbackPhoto: String?) {
        if (token.isNullOrBlank()) return
        viewModelScope.launch {
            try {
                val freshToken = authRepository.refreshAccessTokenIfNeeded() ?: token
                walletApi.uploadAvatar(bytes, "avatar.jpg", "image/jpeg", freshToken)
                // No user is passed, so the refresh keeps the connection flags already shown. The
                // current state email is passed as the email fallback.
                refreshProfileData(address, freshToken, fallbackName, fallbackPhoto, _uiState.value.email)
                _uiState.update { it.copy(toastMessage = "Image uploaded successfully") }
            } catch (error: Exception) {
                // An exception from the upload or from the refresh that follows it ends here, so a
                // completed upload whose refresh fails still shows the error message.
                _uiState.update { it.copy(toastMessage = error.message) }
            }
        }
    }

    /**
     * Validation runs before the token check and sets walletInputError synchronously: empty input
     * first, then format. A blank token returns after validation with no message.
     */
    fun bindWallet(token: String?, address: String?, fallbackName: String?, fallbackPhoto: String?) {
        val walletAddress = _uiState.value.walletInput.trim()
        if (walletAddress.isEmpty()) {
            _uiState.update { it.copy(walletInputError = "Please enter a wallet address.") }
            return
        }
        if (!isValidEvmAddress(walletAddress)) {
            _uiState.update { it.copy(walletInputError = "Invalid EVM wallet format. Use 0x + 40 hex chars.") }
            return
        }
        if (token.isNullOrBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isBindingWallet = true) }
            try {
                walletApi.bindConsumerAddress(walletAddress, token)
                refreshProfileData(address, token, fallbackName, fallbackPhoto, _uiState.value.email)
                // On success the sheet closes and the input and error are cleared, so the next
                // open starts empty.
                _uiState.update { it.copy(isBindingWallet = false, toastMessage = "Wallet address added", showAddWallet = false, walletInput = "", walletInputError = null) }
            } catch (error: Exception) {
                _uiState.update { it.copy(isBindingWallet = false, toastMessage = error.message) }
            }
        }
    }

    /**
     * The target is sent without a format check. This shares isBindingWallet with binding, so the
     * screen shows one busy flag for both.
     */
    fun unbindWallet(target: String, token: String?, address: String?, fallbackName: String?, fallbackPhoto: String?) {
        if (token.isNullOrBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(isBindingWallet = true) }
            try {
                walletApi.unbindConsumerAddress(target, token)
                refreshProfileData(address, token, fallbackName, fallbackPhoto, _uiState.value.email)
                _uiState.update { it.copy(isBindingWallet = false, toastMessage = "Wallet address removed") }
            } catch (error: Exception) {
                _uiState.update { it.copy(isBindingWallet = false, toastMessage = error.message) }
            }
        }
    }

    /**
     * onSignedOut runs only after the deletion call returns. A failure leaves the user signed in
     * and shows the error as a toast.
     */
    fun deleteAccount(token: String?, onSignedOut: () -> Unit) {
        if (token.isNullOrBlank()) return
        viewModelScope.launch {
            try {
                walletApi.deleteAccount(token)
                onSignedOut()
            } catch (error: Exception) {
                _uiState.update { it.copy(toastMessage = error.message) }
            }
        }
    }

    /**
     * Only the request is recorded, for the screen to act on. It is ignored while a link is in
     * progress, and clearSocialLinkRequest resets it.
     */
    fun linkSocial(platform: SocialPlatform) {
        if (_uiState.value.socialLinkLoading) return
        _uiState.update { it.copy(pendingSocialLinkRequest = platform) }
    }

    fun clearSocialLinkRequest() = _uiState.update { it.copy(pendingSocialLinkRequest = null) }

    fun completeTelegramLink(
        payload: TelegramLoginService.AuthPayload,
        token: String?,
        walletAddress: String?,
        fallbackName: String?,
        fallbackPhoto: String?,
        onUserUpdated: (DormeViaUser) -> Unit
    ) {
        // Returns silently on a blank token or when another link is already loading.
        if (token.isNullOrBlank()) return
        if (_uiState.value.socialLinkLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(socialLinkLoading = true, error = null) }
            try {
                val freshToken = authRepository.refreshAccessTokenIfNeeded() ?: token
                val updated = socialLinkService.linkTelegram(payload, freshToken)
                val linked = ensurePlatformLinked(updated, platform = "telegram")
                // The caller gets the patched user before the refresh, so it keeps the new link
                // even if the refresh then throws.
                onUserUpdated(linked)
                refreshProfileData(walletAddress, freshToken, fallbackName, fallbackPhoto, linked.email, linked)
                // Telegram is forced on whatever the refresh found, and an email already in the
                // state is kept over the linked user's.
                _uiState.update { it.copy(socialLinkLoading = false, isTelegramConnected = true, toastMessage = "Connected successfully", email = it.email ?: linked.accountEmail()) }
            } catch (error: Exception) {
                _uiState.update { it.copy(socialLinkLoading = false, toastMessage = error.message) }
            }
        }
    }

    /**
     * Unlike the Telegram and OAuth paths, this uses the token as given, skips the loading check
     * and passes the service's user on without patching its links.
     */
    fun completeGoogleLink(data: Intent?, token: String?, walletAddress: String?, fallbackName: String?, fallbackPhoto: String?, onUserUpdated: (DormeViaUser) -> Unit) {
        if (token.isNullOrBlank()) return
        viewModelScope.launch {
            _uiState.update { it.copy(socialLinkLoading = true, error = null) }
            try {
                val updated = socialLinkService.linkGoogle(data, token)
                onUserUpdated(updated)
                refreshProfileData(walletAddress, token, fallbackName, fallbackPhoto, updated.email, updated)
                _uiState.update { it.copy(socialLinkLoading = false, toastMessage = "Connected successfully") }
            } catch (error: Exception) {
                _uiState.update { it.copy(socialLinkLoading = false, toastMessage = error.message) }
            }
        }
    }

    /**
     * The provider string is matched against "google", "twitter", "discord" and "linkedin" when
     * the flags are set afterwards.
     */
    fun completeOAuthLink(provider: String, code: String, token: String?, walletAddress: String?, fallbackName: String?, fallbackPhoto: String?, onUserUpdated: (DormeViaUser) -> Unit) {
        if (token.isNullOrBlank()) return
        if (_uiState.value.socialLinkLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(socialLinkLoading = true, error = null) }
            try {
                val freshToken = authRepository.refreshAccessTokenIfNeeded() ?: token
                val updated = socialLinkService.linkWithOAuthCode(provider, code, freshToken)
                val linked = ensurePlatformLinked(updated, platform = provider)
                onUserUpdated(linked)
                refreshProfileData(walletAddress, freshToken, fallbackName, fallbackPhoto, linked.email, linked)
                // Each flag is ORed with its earlier value, so linking here never turns any
                // platform off. For provider "discord", isDiscordConnected ends up true even if
                // the response carried no Discord link.
                _uiState.update {
                    it.copy(
                        socialLinkLoading = false,
                        isGoogleConnected = it.isGoogleConnected || provider == "google" || linked.socialLinks?.isGoogleConnected == true,
                        isTwitterConnected = it.isTwitterConnected || provider == "twitter" || linked.socialLinks?.isTwitterConnected == true,
                        isDiscordConnected = it.isDiscordConnected || provider == "discord" || linked.socialLinks?.isDiscordConnected == true,
                        isLinkedInConnected = it.isLinkedInConnected || provider == "linkedin" || linked.socialLinks?.isLinkedInConnected == true,
                        toastMessage = "Connected successfully",
                        email = it.email ?: linked.accountEmail()
                    )
                }
            } catch (error: Exception) {
                _uiState.update { it.copy(socialLinkLoading = false, toastMessage = error.message) }
            }
        }
    }

    // Marks the platform as linked on the user when the link response does not carry it yet.
    private fun ensurePlatformLinked(user: DormeViaUser, platform: String): DormeViaUser {
        // A user without links starts from a default SocialLinks, so the returned user always has
        // non-null socialLinks, even for an unknown platform that leaves the links as they were.
        val links = user.socialLinks ?: SocialLinks()
        val patched = when (platform) {
            "telegram" -> if (links.telegram == null) links.copy(telegram = SocialLinkAccount()) else links
            "google" -> if (links.google == null) links.copy(google = SocialLinkAccount()) else links
            "twitter" -> if (links.twitter == null) links.copy(twitter = SocialLinkAccount()) else links
            "linkedin" -> if (links.linkedin == null) links.copy(linkedin = SocialLinkAccount()) else links
            "discord" -> if (links.discord == null) links.copy(discord = SocialLinkAccount()) else links
            else -> links
        }
        return user.copy(socialLinks = patched)
    }

    /**
     * The platform is handed to the coordinator, whose pending callback is later read through
     * pendingOAuthCallback and consumeOAuthCallback.
     */
    fun prepareOAuthLink(platform: SocialPlatform) {
        socialLinkCoordinator.begin(platform)
    }
    /**
     * Null when the service gives no URL for the platform.
     */
    fun oauthUrl(platform: SocialPlatform): String? = socialLinkService.authUrl(platform)
    fun googleSignInIntent(): Intent = googleSignInHelper.getSignInIntent()
    fun consumeOAuthCallback(): SocialLinkCoordinator.OAuthCallback? = socialLinkCoordinator.consumeCallback()
}
