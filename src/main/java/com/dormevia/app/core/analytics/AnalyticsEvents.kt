/*
 * Holds the event-name strings that the app passes as the event argument to
 * AnalyticsTracker.track, so every caller logs the same spelling for the same event. The object
 * has no behaviour: each member is a compile-time String constant, inlined into the calling code.
 * The string value, not the Kotlin name, is what Firebase Analytics records. Events are grouped
 * loosely by screen or feature, and several operations have attempt, success and failed names.
 */
package com.dormevia.app.core.analytics

/**
 * Firebase Analytics event names.
 */
object AnalyticsEvents {
    /**
     * Each value is the literal event name sent to Firebase; renaming the Kotlin constant is
     * harmless, but editing the string starts a new, separate event and splits its history from
     * the old one.
     */
    const val STAKING_PAGE_VIEW = "staking_page_view"
    const val ETH_STAKE_ATTEMPT = "eth_stake_attempt"
    const val ETH_STAKE_SUCCESS = "eth_stake_success"
    const val ETH_STAKE_FAILED = "eth_stake_failed"
    /**
     * Withdraw has only a success name here, unlike the stake trio above, so an attempted or
     * failed ETH withdraw has no event of its own in this object.
     */
    const val ETH_WITHDRAW_SUCCESS = "eth_withdraw_success"
    const val USDC_DEPOSIT_ATTEMPT = "usdc_deposit_attempt"
    const val USDC_DEPOSIT_SUCCESS = "usdc_deposit_success"
    const val USDC_DEPOSIT_FAILED = "usdc_deposit_failed"
    const val TRADING_AGENT_DEPOSIT_ATTEMPT = "trading_agent_deposit_attempt"
    const val TRADING_AGENT_DEPOSIT_SUCCESS = "trading_agent_deposit_success"
    const val TRADING_AGENT_DEPOSIT_FAILED = "trading_agent_deposit_failed"
    const val TRADING_AGENT_WITHDRAW_ATTEMPT = "trading_agent_withdraw_attempt"
    const val TRADING_AGENT_WITHDRAW_SUCCESS = "trading_agent_withdraw_success"
    const val TRADING_AGENT_WITHDRAW_FAILED = "trading_agent_withdraw_failed"
    const val BTN_SELL_SPOT_CONFIRM = "btn_sell_spot_confirm"
    const val BUY_MARKET_SPOT_CONFIRM = "buy_market_spot_confirm"
    const val BUY_TRENDING_SPOT_SUCCESS = "buy_trending_spot_success"
    const val BLUPOINT_PURCHASE_SUCCESS = "blupoint_purchase_success"
    const val CLAIMED_SPOT = "claimed_spot"
    const val ENTERPRISE_PLAN_SUBSCRIBE_SUCCESS = "enterprise_plan_subscribe_success"
    const val FIRST_ENTRY = "first_entry"
    const val SHARE_BY = "share_by"
    const val SIMILAR_WALLETS = "similar_wallets"
    /**
     * Values mix snake_case and camelCase, as in click_recommendedProjects; Firebase treats event
     * names as case-sensitive, so the exact casing must be kept whenever a value is reused or
     * copied.
     */
    const val CLICK_RECOMMENDED_PROJECTS = "click_recommendedProjects"
    const val WHO_HUNT_YOU_LIST = "whoHuntYou_list"
    const val AGENT_BUILDER_CREATE_SUCCESS = "agent_builder_create_success"
    const val AGENT_BUILDER_CREATE_FAILED = "agent_builder_create_failed"
    const val AGENT_CHAT_MESSAGE_SEND = "agent_chat_message_send"

    // Auth
    const val SIGNIN_SOCIAL_CHOOSE = "signInSsocial_choose"
    const val LINKSOCIAL_CHOOSE = "linksocial_choose"
    /**
     * connect_wallet_display and connect_wallet_success differ from connectwallet_display and
     * connectwallet_success further down only by the underscore, so they are four distinct events;
     * a report that counts wallet connections must pick one pair or add both.
     */
    const val CONNECT_WALLET_DISPLAY = "connect_wallet_display"
    const val CONNECT_WALLET_SUCCESS = "connect_wallet_success"
    const val SIGNUP_SOCIAL_CHOOSE = "signUpSsocial_choose"
    const val SIGNUP_CLICK = "signUp_click"
    /**
     * The step-two names split one screen into display, create and cancel, so the count of
     * displays can be compared with each of the two outcomes.
     */
    const val SIGNUP_STEP2_DISPLAY = "signUp_step2_display"
    const val SIGNUP_STEP2_CREATE = "signUp_step2_create"
    const val SIGNUP_STEP2_CANCEL = "signUp_step2_cancel"
    const val NOT_HAVE_WALLET = "not_have_wallet"
    const val MSG_OPEN = "msg_open"
    const val CHECKOUT_ADDRESS = "checkout_address"

    /**
     * From here on the object has no section headings; blank lines separate the remaining groups,
     * which share prefixes such as btn_, ball_, bluprint_, agent_builder_ and msg_.
     */
    const val BTN_LISTVIEW = "btn_listview"
    const val HOME_EXPLORE_CLICK = "home_explore_click"
    const val BTN_ADD_USERS_TO_OUTREACH = "btn_addUsers_to_outreach"
    const val BTN_IMPORT_USERS_SUBMIT = "btn_import_users_submit"
    const val DRAG_DROP = "drag_drop"
    const val BTN_IMPORT_USERS = "btn_import_users"
    const val BALL_WHALE_SCORE = "ball_whale_score"
    const val BALL_FINANCIAL_AGE_SCORE = "ball_financial_age_score"
    const val BALL_SOCIAL_SCORE = "ball_social_score"
    const val BLUPRINT_PAGE_VIEW = "bluprint_page_view"
    const val BLUPRINT_AGENT_ROW_CLICK = "bluprint_agent_row_click"
    const val BLUPRINT_AGENT_DETAILS_VIEW = "bluprint_agent_details_view"
    const val BLUPRINT_AGENT_EDIT_CLICK = "bluprint_agent_edit_click"
    const val BLUPRINT_AGENT_USE_CLICK = "bluprint_agent_use_click"
    const val BLUPRINT_AGENT_LAUNCH_CLICK = "bluprint_agent_launch_click"
    const val BLUPRINT_AGENT_CHAT_PAGE_VIEW = "bluprint_agent_chat_page_view"
    const val BLUPRINT_CREATE_AGENT_CLICK = "bluprint_create_agent_click"
    const val BLUPRINT_TAG_FILTER = "bluprint_tag_filter"
    const val AGENT_BUILDER_OPEN = "agent_builder_open"
    const val AGENT_BUILDER_TEMPLATE_PICK = "agent_builder_template_pick"
    const val AGENT_BUILDER_MESSAGE_SEND = "agent_builder_message_send"
    const val AGENT_BUILDER_TEST_VIEW = "agent_builder_test_view"
    const val AGENT_BUILDER_TEST_MESSAGE_SEND = "agent_builder_test_message_send"
    const val AGENT_BUILDER_TEST_LAUNCH_CLICK = "agent_builder_test_launch_click"
    const val AGENTSTORE_PAGE_VIEW = "agentstore_page_view"
    const val BTN_CHANGE_CHAIN = "btn_change_chain"
    const val FINANCIAL_PAGE_VIEW = "financial_page_view"
    const val BTN_TRADE_AND_EARN = "btn_trade_and_earn"
    const val BTN_LEARN_MORE = "btn_learn_more"
    /**
     * Only event names live here; any duration or outcome detail for msg_timespent or the other
     * msg_ events has to travel in the params map passed to AnalyticsTracker.track.
     */
    const val MSG_VIEWED = "msg_viewed"
    const val MSG_CTA = "msg_cta"
    const val MSG_TIMESPENT = "msg_timespent"
    const val MSG_SUCCESS = "msg_success"
    const val MSG_FAILED = "msg_failed"
    const val PAYWALL_VIEW = "paywall_view"
    const val AIAGENT = "aiagent"

    const val ENTERPRISE_PLAN_PAGE_VIEW = "enterprise_plan_page_view"
    const val ENTERPRISE_PLAN_SELECT_CLICK = "enterprise_plan_select_click"
    const val ENTERPRISE_DASHBOARD_PAGE_VIEW = "enterprise_dashboard_page_view"
    const val ENTERPRISE_INFOGRAPHIC_PAGE_VIEW = "enterprise_infographic_page_view"
    const val HOME_PAGE_VIEW = "home_page_view"
    const val HOME_CREATE_AGENT_CLICK = "home_create_agent_click"
    const val EXPLORE_PAGE_VIEW = "explore_page_view"
    const val EXPLORE_TAB_SWITCH = "explore_tab_switch"
    const val EXPLORE_AGENT_CLICK = "explore_agent_click"
    const val EXPLORE_AGENT_PAID_CTA_CLICK = "explore_agent_paid_cta_click"
    const val EXPLORE_AGENT_SUBSCRIBE_MODAL_OPEN = "explore_agent_subscribe_modal_open"
    const val EXPLORE_AGENT_SUBSCRIBE_SUCCESS = "explore_agent_subscribe_success"
    const val EXPLORE_TAG_FILTER = "explore_tag_filter"
    const val MOBILE_MARKETPLACE_PAGE_VIEW = "mobile_marketplace_page_view"
    const val MOBILE_MARKETPLACE_TAB_SWITCH = "mobile_marketplace_tab_switch"
    const val MOBILE_ACCOUNTDETAILS_PAGE_VIEW = "mobile_accountdetails_page_view"
    const val CONSUMER_WALLET_PAGE_VIEW = "consumer_wallet_page_view"
    const val WHALETANK_PAGE_VIEW = "whaletank_page_view"
    const val WHALETANK_TAB_SWITCH = "whaletank_tab_switch"
    const val WHALETANK_CREATE_TOKEN_CLICK = "whaletank_create_token_click"
    const val RATE_LIMIT_EXCEED = "rate_limit_exceed"

    const val CREATE_AGENT_REDIRECT = "create_agent_redirect"

    const val CONNECTWALLET_CHOOSE = "connectwallet_choose"
    const val CONNECTWALLET_DISPLAY = "connectwallet_display"
    const val CONNECTWALLET_SUCCESS = "connectwallet_success"
    /**
     * Several btn_ values keep camelCase segments, such as btn_importWallet_Submit with a capital
     * S, and must be copied exactly for the logged name to match existing data.
     */
    const val BTN_IMPORT_WALLET_SUBMIT = "btn_importWallet_Submit"
    const val BTN_OPEN_MORE_SPOTS = "btn_openMoreSpots"
    const val BTN_MSG_CLICK = "btn_msg_click"
    const val BTN_MSG_SENT = "btn_msg_sent"
    const val BTN_USERLIST_SEND_MSG = "btn_userlist_sendMsg"
    const val BTN_COMPARE = "btn_compare"
    const val BTN_MY_GROUP_RESULT = "btn_my_group_result"
    const val BTN_PROFILE_NOW = "btn_profile_now"
    const val BTN_SOCIAL_TAB = "btn_social_tab"
    const val BTN_FINANCIAL_TAB = "btn_financial_tab"
    const val BTN_FOLLOW = "btn_follow"
    const val BTN_UN_FOLLOW = "btn_un_follow"
    const val BTN_BUY_MARKET_SPOT = "btn_buy_market_spot"
    const val BTN_CONTACT_US = "btn_contact_us"
    /**
     * BTN_WHO_HUNT_YOU and WHO_HUNT_YOU_LIST share the whoHuntYou spelling but are two events,
     * logged under different names.
     */
    const val BTN_WHO_HUNT_YOU = "btn_whoHuntYou"
    const val BTN_COPY_SHARE_LINK = "btn_copyShareLink"
    const val BTN_BUY_TRENDING_SPOT = "btn_buy_trending_spot"
    const val BTN_MORE_LABELS = "btn_more_labels"
    const val BTN_NOTIFY_ME_EMAIL = "btn_notify_me_email"
    const val BTN_CLAIM_PROFILE = "btn_claim_profile"
    const val BTN_SELL_SPOT = "btn_sell_spot"
    const val BTN_ACTIVITY_TAB = "btn_activity_tab"
    const val BTN_TRENDS_TAB = "btn_trends_tab"
    const val BTN_ASSETS_TAB = "btn_assets_tab"
    const val BTN_WHALESCORE_SUBSCRIBE_TAB = "btn_whalescore_subscribe_tab"
    const val BTN_ASSETS_ADD_WALLET = "btn_assets_add_wallet"
    const val BTN_ASSETS_ADD_BANK = "btn_assets_add_bank"
}
