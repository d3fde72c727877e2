/*
 * Fixed screen names for TrackCrashlyticsScreen, so callers share one spelling for the "screen"
 * custom key and the "screen:" log line.
 */
package com.dormevia.app.core.crash

/**
 * Values are compile-time constants inlined at each call site; changing one changes what is
 * reported for that screen, so crash reports before and after the change will no longer group
 * under the same name.
 */
object CrashlyticsScreens {
    const val SPLASH = "Splash"
    const val ONBOARDING = "Onboarding"
    const val LOGIN = "Login"
    const val EMAIL_OTP = "EmailOtp"
    const val VALTATIX_WALLET_LOGIN = "ValtatixWalletLogin"
    const val HOME = "Home"
    const val WHALE_SCORE = "WhaleScore"
    const val SCORE_DETAIL = "ScoreDetail"
    const val EXPLORE = "Explore"
    const val MANAGE_WALLET = "ManageWallet"
    const val IMPORT_WALLET = "ImportWallet"
    const val WALLET_TRANSFER = "WalletTransfer"
    const val WALLET_QR_SCANNER = "WalletQrScanner"
    const val FINANCIAL = "Financial"
    const val STAKING = "Staking"
    const val STAKING_INTERACTION = "StakingInteraction"
    const val STAKING_HISTORY = "StakingHistory"
    const val NODES = "Nodes"
    const val NODE_CLAIM = "NodeClaim"
    const val NODE_CLAIM_HISTORY = "NodeClaimHistory"
    const val NODE_LICENSE = "NodeLicense"
    const val NODE_EXPLORE = "NodeExplore"
    const val NODE_INFO = "NodeInfo"
    const val NODE_HOW_TO_RUN = "NodeHowToRun"
    const val NODE_LICENSE_JOIN = "NodeLicenseJoin"
    const val NODE_UNLOCK = "NodeUnlock"
    const val LAUNCH_AGENT = "LaunchAgent"
    const val AGENTS_WORKING_ACTIVITY = "AgentsWorkingActivity"
    const val BLUPRINT = "Bluprint"
    const val BLUAI_TRADE = "BluaiTrade"
    const val FINANCIAL_TRADE = "FinancialTrade"
    const val CLAIM_BLUAI = "ClaimBluai"
    const val AGENT_BUILDER_TEST_CHAT = "AgentBuilderTestChat"
    const val AGENT_CHAT_SHEET = "AgentChatSheet"
    const val CREATE_AGENT = "CreateAgent"
    const val AGENT_SUBSCRIPTION_PURCHASE = "AgentSubscriptionPurchase"
    const val AGENT_CHAT = "AgentChat"
    const val NOTIFICATIONS = "Notifications"
    const val PROFILE = "Profile"
    const val RELEASE_NOTES = "ReleaseNotes"
}
