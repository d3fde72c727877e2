package com.dormevia.app.feature.account

/**
 * Defaults are the state before any profile loads. Level starts at 1 while xp is 0, and "$0"
 * counts as positive PnL. Nothing here keeps earnedBadgeCount in step with badges, or editingName
 * with displayName.
 */
data class ProfileUiState(
    val tab: ProfileTab = ProfileTab.ACCOUNT,
    val displayName: String = "",
    val editingName: String = "",
    val username: String? = null,
    val email: String? = null,
    val photoURL: String? = null,
    val loginStreak: Int = 0,
    val level: Int = 1,
    val xp: Int = 0,
    val isPremium: Boolean = false,
    val canWalletTransfer: Boolean = false,
    val totalPnl: String = "$0",
    val pnlPositive: Boolean = true,
    val walletRows: List<ProfileWalletRow> = emptyList(),
    val badges: List<ProfileBadge> = emptyList(),
    val earnedBadgeCount: Int = 0,
    val isLoading: Boolean = false,
    val walletActionLoading: Boolean = false,
    val socialLinkLoading: Boolean = false,
    val isGoogleConnected: Boolean = false,
    val isTwitterConnected: Boolean = false,
    val isTelegramConnected: Boolean = false,
    val isDiscordConnected: Boolean = false,
    val isLinkedInConnected: Boolean = false,
    val toastMessage: String? = null,
    val socialLinkRequest: SocialPlatform? = null,
    val showDeleteConfirm: Boolean = false,
    val showAddWallet: Boolean = false,
    val walletInput: String = "",
    val walletInputError: String? = null,
    val errorMessage: String? = null
)
