/*
 * Holds fixed app configuration: preference keys, service base URLs, sign-in client settings and
 * the app's URL scheme. Constants are read directly. The computed properties rebuild their values
 * from private constants on every read, trimming slashes or whitespace and substituting defaults
 * for blank values.
 */
package com.dormevia.app.core.config

object AppConfig {
    
    // Onboarding key
    const val ONBOARDING_KEY = "welcome_onboarding_completed"
    const val RELEASE_NOTES_LAST_SEEN_VERSION_KEY = "release_notes_last_seen_version"

    // API endpoints
    const val ANALYSIS_API = "https://analysisdev.company.example/"
    const val NODE_SALE_API = "https://prod-common-api.company.example/node/api/"
    const val AGENT_API = "https://aiagenttest.agent-platform.example"
    const val DEFI_PROTOCOLS_API = "https://defi-protocols-api.hosting.example/api"
    private const val DEFAULT_WALLET_API = "https://ses.company.example/api/v1"
    private const val PROFILE_SERVICE_BASE_URL = "https://profile.company.example"

    // WalletConnect
    const val WALLET_CONNECT_PROJECT_ID = ""
    
    // Twitter OAuth
    fun getTwitterOAuthClientID(): String = ""
    fun getTwitterOAuthRedirectURI(): String = "bluwhaleapp://"

    // LinkedIn OAuth
    const val LINKEDIN_OAUTH_CLIENT_ID = ""
    /**
     * Built from URL_SCHEME, so changing the scheme changes this redirect too.
     */
    val linkedInOAuthRedirectURI: String
        get() = "$URL_SCHEME://login/callback"

    // Discord OAuth
    const val DISCORD_OAUTH_CLIENT_ID = ""
    /**
     * Trailing slashes are removed before the path is added, so the join always has exactly one
     * slash.
     */
    val discordOAuthRedirectURI: String
        get() = PROFILE_SERVICE_BASE_URL.trimEnd('/') + "/login/discord/callback"

    // Telegram Login
    private const val TELEGRAM_BOT_ID = ""
    private const val TELEGRAM_BOT_NAME = "Example_Bot"
    private const val TELEGRAM_LOGIN_ORIGIN = "profile.company.example/enterprise/login"
    private const val TELEGRAM_OAUTH_RETURN_URI = "https://profile.company.example/enterprise/login"
    
    // URL Scheme
    const val URL_SCHEME = "bluwhaleapp"

    val walletAPI: String
        get() = DEFAULT_WALLET_API.trimEnd('/')

    /**
     * Returns the same value as walletAPI.
     */
    val walletProfileAPI: String
        get() = walletAPI

    /**
     * Empty or whitespace-only input yields null, so callers must handle a missing ID.
     */
    val telegramBotID: String?
        get() = TELEGRAM_BOT_ID.trim().ifBlank { null }

    /**
     * This and the next two properties fall back to a default equal to the constant's own text,
     * rather than to null.
     */
    val telegramBotName: String
        get() = TELEGRAM_BOT_NAME.trim().ifBlank { "Example_Bot" }

    val telegramLoginOrigin: String
        get() = TELEGRAM_LOGIN_ORIGIN.trim().ifBlank { "profile.company.example/enterprise/login" }

    val telegramOAuthReturnURI: String
        get() = TELEGRAM_OAUTH_RETURN_URI.trim().ifBlank { "https://profile.company.example/enterprise/login" }
}
