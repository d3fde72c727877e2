package com.dormevia.app.feature.account

/**
 * Defaults are the state before any profile loads. Level starts at 1 while point is 0, and "$0"
 * counts as positive PnL. Nothing here keeps earnedBadgeCount in step with badges, or editingName
 * with name.
 */
data class ProfileUiState(
    val tab: ProfileTab = ProfileTab.ACCOUNT,
    val name: String = "",
    val editingName: String = "",
    val username: String? = null,
    val email: String? = null,
    val avatarUrl: String? = null,
    val loginStreak: Int = 0,
    val level: Int = 1,
    val point: Int = 0,
    val isTier88Qualified: Boolean = false,
    val canWalletTransfer: Boolean = false,
    val currentPnlText: String = "$0",
    val currentPnlIsProfit: Boolean = true,
    val wallets: List<ProfileWalletRow> = emptyList(),
    val badges: List<ProfileBadge> = emptyList(),
    val earnedBadgeCount: Int = 0,
    val isLoading: Boolean = false,
    val isBindingWallet: Boolean = false,
    val socialLinkLoading: Boolean = false,
    val isGoogleConnected: Boolean = false,
    val isTwitterConnected: Boolean = false,
    val isTelegramConnected: Boolean = false,
    val isDiscordConnected: Boolean = false,
    val isLinkedInConnected: Boolean = false,
    val toastMessage: String? = null,
    val pendingSocialLinkRequest: SocialPlatform? = null,
    val showDeleteConfirm: Boolean = false,
    val showAddWallet: Boolean = false,
    val walletInput: String = "",
    val walletInputError: String? = null,
    val error: String? = null
)
