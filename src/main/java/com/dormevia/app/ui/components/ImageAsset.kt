/*
 * Central registry of image asset keys, each a compile-time string constant that code elsewhere
 * refers to by name. Most values are slash-separated relative keys with no file extension, grouped
 * under prefixes such as "v3/", "v4/", "node/", "icon/" and "welcome/". Because they are const
 * vals, each value is substituted into every use site, so renaming a constant breaks its callers,
 * while changing a value silently changes every image that uses it.
 */
package com.dormevia.app.ui.components

/**
 * Holds only constants and no state, so it needs no setup and there is no order in which it must
 * be touched.
 */
object ImageAsset {
    /**
     * The bottom navigation keys all sit under "v4/".
     */
    const val bottomNavBot = "v4/bot"
    const val bottomNavBg = "v4/bottom_nav_bg"
    const val bottomNavSavvy = "v4/bottom_icon_agent_savvy"
    const val arbIcon = "v3/trade/rounded_network_arb"
    const val bluaiBSC = "v4/bluai_bsc"
    const val portfolioAnalytics = "v4/portfolioanalytics"
    const val downloadIcon = "v4/download_icon"
    const val iconAirdrop = "v4/icon_Airdrop_v4"
    const val iconStaking = "v4/icon_Staking_v4"
    const val iconNodes = "v4/icon_Nodes_v4"
    const val skillsIcon = "v4/skills_icon"
    /**
     * The "v3/aichat/" folder mixes a hyphen into the file part, unlike most keys, which use
     * underscores; values must match the asset names character for character.
     */
    const val defaultAgentAvatar = "v3/aichat/aichat-avatar"
    const val emailArrowIcon = "v4/withemailrighticon"
    const val linkedInLogin1 = "v4/linkedin1"
    const val googleLogin = "v4/google"
    /**
     * This key is a single upper-case letter; keys are case-sensitive strings, so "v4/X" and
     * "v4/x" are different keys.
     */
    const val xLogin = "v4/X"
    const val ethIcon = "v3/trade/ethicon"
    /**
     * This key has no folder prefix, unlike most entries.
     */
    const val chainBscV2 = "chain-bsc-v2"
    const val planetScore = "v3/planet_score"
    const val demoFinancialAge = "v3/plan/demo_financial-age"
    const val nodeActivation = "v4/node_activation"
    /**
     * This key lives under "node/" while its counterpart nodeActivation uses "v4/", so related
     * states do not always share a folder.
     */
    const val nodeInactivate = "node/node_inactivate"
    const val thumbUpDefault = "v3/thumb_up_default"
    const val thumbUpSelected = "v3/thumb_up_selected"
    const val thumbDownDefault = "v3/thumb_down_default"
    const val thumbDownSelected = "v3/thumb_down_selected"
    const val timerIcon = "v4/timer_icon"
    const val dailyOutlookRead = "v4/dailyoutlook_readed1"
    const val dailyOutlookUnread = "v4/dailyoutlook_unread"
    const val cupIcon = "v4/cup_icon"
    const val reviewScoreBg = "v4/reviewscore_bg"
    const val scoreBg = "v4/scorebg"
    const val fixIcon = "v4/fix_icon"
    const val nodePingMsg = "v3/pingmsg"
    /**
     * These two are the only keys under "mobile/node/".
     */
    const val nodeWifi = "mobile/node/wifi"
    const val nodeCoin = "mobile/node/coin"
    /**
     * The three "bg_nodes_mobile_" keys are mobile backgrounds; the three "Desktop" constants
     * below point at separate files, one of which capitalises "Inactive" in its value.
     */
    const val nodesBgMaster = "v3/nodes/bg_nodes_mobile_master"
    const val nodesBgCommon = "v3/nodes/bg_nodes_mobile_common"
    const val nodesBgInactive = "v3/nodes/bg_nodes_mobile_inactive"
    const val nodesBgMasterActiveDesktop = "v3/nodes/bg_master_nodes_active"
    const val nodesBgCommonActiveDesktop = "v3/nodes/bg_common_nodes_active"
    const val nodesBgInactiveDesktop = "v3/nodes/bg_nodes_Inactive"
    const val nodeMasterActiveCircle = "v3/nodes/master_active_circle"
    const val nodeCommonActiveCircle = "v3/nodes/common_active_circle"
    const val nodeInactiveCircle = "v3/nodes/inactive_circle"
    const val defaultAvatar = "common/default_avatar"
    /**
     * Same value as usdcIcon, and agentUsdtIcon matches usdtIcon, so both names resolve to one
     * asset.
     */
    const val agentUsdcIcon = "icon/usdc"
    const val agentUsdtIcon = "icon/usdt"
    /**
     * The onboarding steps are numbered 1 to 3 in both the constant name and the value.
     */
    const val onboardingStep1 = "welcome/onboarding_step1"
    const val onboardingStep2 = "welcome/onboarding_step2"
    const val onboardingStep3 = "welcome/onboarding_step3"
    /**
     * The notification icons share the "v4/icon_notification_" prefix and differ only in their
     * last word.
     */
    const val iconNotificationBell = "v4/icon_notification_bell"
    const val iconNotificationEye = "v4/icon_notification_eye"
    const val iconNotificationBot = "v4/icon_notification_bot"
    const val iconNotificationTrophy = "v4/icon_notification_trophy"
    const val iconNotificationCoins = "v4/icon_notification_coins"
    const val iconNotificationEdit = "v4/icon_notification_edit"
    const val iconNotificationUnread = "v4/icon_notification_unread"
    const val communityIcon = "v4/community_icon"
    const val communityBg = "v3/node/community_bg"
    const val mailland = "icon/mailland"
    const val v4NFT = "v4/v4_nft"
    const val agentCommunity = "v4/agent_community"
    const val arrowRight = "v4/arrowRight"
    const val badgeLinkedIn = "v4/badge_linkedin-verified"
    const val badgeNodes = "v4/badge_nodes_active"
    const val badgeNodesLeader = "v4/badge_nodes_leader"
    const val badgeNodesProfile = "v4/badge_nodes"
    const val badgeStaking = "v4/badge_staking"
    const val badgeWhaletank = "v4/badge_whaletank"
    const val btnBuyNode = "v3/node/btn_buyNode"
    const val buildCommunity1 = "v3/node/buildcommunity_1"
    const val buildCommunity2 = "v3/node/buildcommunity_2"
    const val buildCommunity3 = "v3/node/buildcommunity_3"
    const val buildCommunity4 = "v3/node/buildcommunity_4"
    const val buyNodeButton = "node/buy_node_button"
    const val communityTier88 = "node/community_tier_88"
    const val createAgentActive = "v4/createAgent_active"
    const val createAgentInactive = "v4/createAgent_inactive"
    const val demoChart = "v4/demo_chart"
    const val dropdownIcon = "node/dropdownIcon"
    const val exploreMarketplace = "v4/exploremarketplace"
    /**
     * A bare key with no folder, like chainBscV2.
     */
    const val icCopy = "ic_copy"
    const val iconFinancialProfile = "v4/icon_financial_profile"
    const val loginGoogleIcon = "v4/login_google_icon"
    const val loginLinkedInIcon = "v4/login_linkedin_icon"
    const val loginWalletCircle = "v4/login_wallet_circle"
    const val loginXIcon = "v4/login_x_icon"
    const val mobileBg = "v4/mobile_bg"
    const val nodeBonusIcon = "v3/node/icon/bonus"
    const val nodeIconHistory = "v3/node/icon_history"
    const val nodeOperationAnimation = "node/operation_animation1"
    /**
     * The percent keys are spelled "pecent" in their values; the value has to equal the asset
     * name, so the constant names and the values do not match letter for letter.
     */
    const val nodePercent16 = "v3/node/16_pecent"
    const val nodePercent18 = "v3/node/18_pecent"
    const val nodePercent2 = "v3/node/2_pecent"
    const val nodePercent4 = "v3/node/4_pecent"
    const val nodePercent8 = "v3/node/8_pecent"
    const val nodeUserIcon = "v3/node/icon/user"
    const val nodesCommunityLeader = "v3/node/nodes_community_leader"
    const val officialAgentBadge = "v4/dormevia_official_agent"
    const val pcActivatedButton = "node/pc_activated_button"
    const val profilePopDiscord = "icon/profile-pop/discord"
    const val profilePopGoogle = "icon/profile-pop/google"
    const val profilePopLinkedin = "icon/profile-pop/linkedin"
    const val profilePopTelegram = "icon/profile-pop/telegram"
    const val profilePopTwitter = "icon/profile-pop/twitter"
    /**
     * Holds the same string as bottomNavSavvy.
     */
    const val savvyAvatar = "v4/bottom_icon_agent_savvy"
    /**
     * The only value ending in an underscore, so on its own it names a prefix rather than a
     * complete key.
     */
    const val scoreboardBase = "enterprise-v2/scoreboard_"
    const val sendIcon = "v3/icon/send"
    const val stakingBluaiSelected = "v3/staking/bluai_selected"
    const val stakingBluaiUnselected = "v3/staking/bluai_unselected"
    const val stakingBlupSelected = "v3/staking/blup_selected"
    const val stakingBlupUnselected = "v3/staking/blup_unselected"
    const val stakingIconHistory = "v3/staking/icon_history"
    const val stakingSuccess = "v3/staking/icon/success"
    const val stakingVe3 = "v3/staking/ve3"
    const val tier88RewardMobile = "v3/node/tie_88_reward_mobile"
    const val usdcIcon = "icon/usdc"
    const val usdtIcon = "icon/usdt"
    const val userCreatedAgentBadge = "v4/dormevia_user_created_agent"
    const val virtualUsdt = "v4/virtual_usdt"
    const val walletIcon = "v4/wallet_icon"
}
