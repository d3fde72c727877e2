/*
 * Keeps the app's signed-in session. Wallet signatures, email one-time codes, Google ID tokens,
 * social OAuth codes and Telegram payloads are each turned into a Firebase ID token and a server
 * user record. Most login paths get a custom token from the wallet API, exchange it through
 * FirebaseAuthREST, post the ID token to the sign-in endpoint, then parse the user and persist the
 * token, refresh token and user JSON in one DataStore. Persisting a session starts a background
 * loop that refreshes the ID token on a fixed interval, and signOut cancels that loop and clears
 * the keys. Several calls try endpoint paths in order, most moving on only after a 404.
 */
package com.dormevia.app.core.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.core.network.HttpClient
import com.dormevia.app.core.network.WalletProfileScores
import com.dormevia.app.core.network.jsonString
import com.dormevia.app.core.wallet.EVMWalletCrypto
import com.dormevia.app.core.wallet.WalletSigningSession
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Scoped as a singleton so one refreshJob and one refreshScope are shared by every caller; all
 * other session state lives in the three DataStore keys below.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val http: HttpClient,
    private val dataStore: DataStore<Preferences>,
    private val signingSession: WalletSigningSession,
) {
    /**
     * Holds the Firebase ID token that is handed out as the access token; a missing or blank value
     * means signed out.
     */
    internal val tokenKey = stringPreferencesKey("access_token")
    /**
     * Written only when a sign-in or refresh returns one; without it, refreshAccessTokenIfNeeded
     * returns the stored access token unchanged.
     */
    private val refreshKey = stringPreferencesKey("refresh_token")
    /**
     * JSON produced by encodeUser and read back by restoreSession.
     */
    private val userJsonKey = stringPreferencesKey("user_json")

    /**
     * SupervisorJob keeps a failing refresh child from cancelling the scope, so later
     * scheduleTokenRefresh calls can still launch.
     */
    private val refreshScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var refreshJob: Job? = null
    /**
     * 50 * 60 * 1000 = 3,000,000 ms, so one refresh every 50 minutes.
     */
    private val tokenRefreshIntervalMs = 50 * 60 * 1000L

    /**
     * Emits an empty string instead of null when no token is stored.
     */
    val accessToken: Flow<String> = dataStore.data.map { prefs -> prefs[tokenKey].orEmpty() }
    /**
     * A blank stored token counts the same as a missing one.
     */
    val isAuthenticated: Flow<Boolean> = dataStore.data.map { prefs -> !prefs[tokenKey].isNullOrBlank() }

    /**
     * Reads one snapshot of the stored user without looking at the token, and returns null when no
     * user JSON was saved.
     */
    suspend fun restoreSession(): DormeViaUser? {
        val prefs = dataStore.data.first()
        val userJson = prefs[userJsonKey] ?: return null
        // Fall back to the lenient parser for sessions stored in the server's sign-in shape.
        return try {
            http.decode<DormeViaUser>(userJson)
        } catch (e: Exception) {
            // parseSignInUser returns null instead of throwing, so a corrupt stored record
            // restores as no user.
            parseSignInUser(userJson)
        }
    }

    /**
     * Returns null unless an access token is stored. A failed refresh is swallowed inside
     * refreshAccessTokenIfNeeded, so the stored session is still returned with the old token.
     */
    suspend fun restoreSessionWithRefresh(): DormeViaUser? {
        val prefs = dataStore.data.first()
        if (prefs[tokenKey].isNullOrBlank()) return null
        val refresh = prefs[refreshKey]
        if (!refresh.isNullOrBlank()) {
            refreshAccessTokenIfNeeded()
        }
        // The loop starts even without a refresh token; each tick then just reads the stored
        // token.
        scheduleTokenRefresh()
        return restoreSession()
    }

    /**
     * Returns the new ID token, or the stored token when no refresh token exists or the refresh
     * fails, which can be null.
     */
    suspend fun refreshAccessTokenIfNeeded(): String? {
        val prefs = dataStore.data.first()
        val refreshToken = prefs[refreshKey] ?: return prefs[tokenKey]
        // On any failure keep using the stored token.
        return try {
            val result = FirebaseAuthREST.refreshIDToken(http, FIREBASE_API_KEY, refreshToken)
            // Both tokens go in one edit, so readers never see a new ID token paired with the old
            // refresh token.
            dataStore.edit { p ->
                p[tokenKey] = result.idToken
                p[refreshKey] = result.refreshToken
            }
            result.idToken
        } catch (e: Exception) {
            prefs[tokenKey]
        }
    }

    fun scheduleTokenRefresh() {
        // Cancelling first leaves only one loop alive, even though every persistSession calls this
        // again.
        refreshJob?.cancel()
        refreshJob = refreshScope.launch {
            while (isActive) {
                // The delay comes first, so the first refresh runs 50 minutes after scheduling,
                // not at once.
                delay(tokenRefreshIntervalMs)
                refreshAccessTokenIfNeeded()
            }
        }
    }

    suspend fun loginWithWeb3(address: String, message: String, signature: String): LoginResult {
        // The address is checksummed before sending; the message goes through jsonString for
        // escaping.
        val checksumAddress = EVMWalletCrypto.toChecksumAddress(address)
        val body = """{"address":"$checksumAddress","message":${jsonString(message)},"signature":"$signature"}"""
        // The mobile path is tried first, then the generic one.
        val paths = listOf("${AppConfig.walletAPI}/auth/mobile/web3/sign-in/", "${AppConfig.walletAPI}/auth/web3/sign-in/")
        var lastError: Exception? = null
        // Any failure moves on to the next endpoint.
        for (path in paths) {
            try {
                val json = http.post(path, body)
                val response = http.decode<Web3SignInResponse>(json)
                return completeFirebaseLogin(response.token)
            } catch (e: Exception) {
                lastError = e
            }
        }
        // Rethrows the failure from the last path tried, so an error from the mobile endpoint is
        // replaced by the second one.
        throw lastError ?: IOException("Web3 sign-in failed")
    }

    /**
     * Only a 404 from the mobile path falls back to the second path; other errors, and any error
     * from the fallback, reach the caller.
     */
    suspend fun requestEmailOtp(email: String) {
        val body = """{"email":${jsonString(email)}}"""
        val base = AppConfig.walletAPI
        try {
            http.post("$base/auth/mobile/email/otp/", body)
            return
        } catch (e: Exception) {
            if (!e.isHttp404()) throw e
        }
        http.post("$base/email/otp/", body)
    }

    /**
     * Example: if the first path returns 404 and the second fails with HTTP 500, that error is
     * thrown at once and the third path is never tried.
     */
    suspend fun verifyEmailOtp(email: String, otp: String): LoginResult {
        val body = """{"email":${jsonString(email)},"otp":${jsonString(otp)}}"""
        val paths = listOf(
            "/auth/mobile/email/otp/verify/",
            "/auth/email/otp/verify/",
            "/email/otp/verify/",
        )
        val base = AppConfig.walletAPI
        var lastError: Exception? = null
        // Only a 404 falls through to the next endpoint.
        for (path in paths) {
            try {
                val json = http.post("$base$path", body)
                val response = http.decode<Web3SignInResponse>(json)
                return completeFirebaseLogin(response.token)
            } catch (e: Exception) {
                lastError = e
                if (!e.isHttp404()) throw e
            }
        }
        throw lastError ?: IOException("Email OTP verification failed")
    }

    /**
     * Despite its name, this takes a Google ID token, exchanges it with Firebase, then runs the
     * same server sign-in and persistence tail as completeFirebaseLogin.
     */
    suspend fun signInWithFirebaseIdToken(googleIdToken: String): LoginResult {
        val fb = FirebaseAuthREST.signInWithGoogleIdToken(
            http,
            FIREBASE_API_KEY,
            googleIdToken,
        )
        val signInJson = http.post("${AppConfig.walletAPI}/auth/sign-in/", userSignInBody(fb.idToken))
        return parseFirebaseSignInResponse(signInJson, fb.idToken, fb.refreshToken)
    }

    /**
     * Posts straight to the given URL, with no path fallback and no code_verifier.
     */
    suspend fun exchangeSocialCode(url: String, code: String, redirectUri: String): LoginResult {
        val customToken = exchangeSocialCustomToken(url, code, redirectUri)
        return completeFirebaseLogin(customToken)
    }

    /**
     * Resolves paths and redirect URI from the provider name, then finishes the same way as the
     * URL overload.
     */
    suspend fun exchangeSocialCode(provider: String, code: String): LoginResult {
        val customToken = exchangeSocialCustomToken(provider, code)
        return completeFirebaseLogin(customToken)
    }

    /**
     * Returns only the Firebase ID token; nothing is posted to the wallet API or persisted.
     */
    suspend fun firebaseIdTokenFromGoogleIdToken(googleIdToken: String): String =
        FirebaseAuthREST.signInWithGoogleIdToken(http, FIREBASE_API_KEY, googleIdToken).idToken

    /**
     * Like firebaseIdTokenFromGoogleIdToken, this returns the token without touching the stored
     * session.
     */
    suspend fun firebaseIdTokenFromSocialCode(provider: String, code: String): String {
        val customToken = exchangeSocialCustomToken(provider, code)
        val fb = FirebaseAuthREST.signInWithCustomToken(http, FIREBASE_API_KEY, customToken)
        return fb.idToken
    }

    /**
     * Returns the server's custom token rather than a Firebase token, and persists nothing. id and
     * auth_date are written as bare JSON numbers and the other fields are escaped with jsonString.
     */
    suspend fun exchangeTelegramAuth(payload: TelegramLoginService.AuthPayload): String {
        val body = buildString {
            append('{')
            append("\"id\":${payload.id},")
            append("\"first_name\":${jsonString(payload.first_name)},")
            append("\"last_name\":${jsonString(payload.last_name)},")
            append("\"username\":${jsonString(payload.username)},")
            append("\"photo_url\":${jsonString(payload.photo_url)},")
            append("\"auth_date\":${payload.auth_date},")
            append("\"hash\":${jsonString(payload.hash)}")
            append('}')
        }
        val paths = listOf(
            "${AppConfig.walletAPI}/auth/telegram/sign-in/",
            "${AppConfig.walletAPI}/telegram/sign-in/",
        )
        var lastError: Exception? = null
        for (path in paths) {
            try {
                val json = http.post(path, body)
                val r = http.decode<Web3SignInResponse>(json)
                return r.token
            } catch (e: Exception) {
                lastError = e
                if (!e.isHttp404()) throw e
            }
        }
        throw lastError ?: IllegalStateException("Telegram sign-in failed")
    }

    /**
     * Chains the Telegram exchange with a Firebase custom-token sign-in, returning just the ID
     * token.
     */
    suspend fun firebaseIdTokenFromTelegram(payload: TelegramLoginService.AuthPayload): String {
        val customToken = exchangeTelegramAuth(payload)
        val fb = FirebaseAuthREST.signInWithCustomToken(http, FIREBASE_API_KEY, customToken)
        return fb.idToken
    }

    /**
     * Persists only the returned user, so the stored access and refresh tokens are left as they
     * were.
     */
    suspend fun linkSocialAccount(newToken: String, preToken: String, mediaType: String): DormeViaUser {
        val body = """{"token":${jsonString(newToken)},"pre_token":${jsonString(preToken)},"user_type":"consumer","media_type":${jsonString(mediaType)}}"""
        val paths = listOf("${AppConfig.walletAPI}/auth/link/", "${AppConfig.walletAPI}/link/")
        var lastError: Exception? = null
        for (path in paths) {
            try {
                val json = http.post(path, body, null)
                // An unparseable response raises an IOException without the HTTP 404 prefix, so
                // the loop stops and rethrows it.
                val user = parseSignInUser(json) ?: throw IOException("Invalid server response")
                persistUserOnly(user)
                return user
            } catch (e: Exception) {
                lastError = e
                if (!e.isHttp404()) throw e
            }
        }
        throw lastError ?: IOException("Link social account failed")
    }

    /**
     * Shared by both social exchanges; code_verifier is added to the body only when one is passed.
     */
    private suspend fun exchangeSocialCustomToken(
        url: String,
        code: String,
        redirectUri: String,
        codeVerifier: String? = null,
    ): String {
        val body = buildString {
            append("{\"code\":${jsonString(code)},\"redirect_uri\":${jsonString(redirectUri)}")
            if (codeVerifier != null) {
                append(",\"code_verifier\":${jsonString(codeVerifier)}")
            }
            append('}')
        }
        val json = http.post(url, body)
        return http.decode<Web3SignInResponse>(json).token
    }

    /**
     * An unknown provider throws IllegalArgumentException from socialPaths before any request is
     * sent.
     */
    suspend fun exchangeSocialCustomToken(provider: String, code: String): String {
        val (paths, redirectUri) = socialPaths(provider)
        var lastError: Exception? = null
        for (path in paths) {
            try {
                return exchangeSocialCustomToken(
                    url = "${AppConfig.walletAPI}$path",
                    code = code,
                    redirectUri = redirectUri,
                    codeVerifier = if (provider == "twitter") "challenge" else null,
                )
            } catch (e: Exception) {
                lastError = e
                if (!e.isHttp404()) throw e
            }
        }
        throw lastError ?: IllegalStateException("Social exchange failed")
    }

    /**
     * Each provider maps to two paths, the unprefixed one first, plus its redirect URI.
     */
    private fun socialPaths(provider: String): Pair<List<String>, String> = when (provider) {
        "twitter" -> listOf("/twitter/sign-in/", "/auth/twitter/sign-in/") to AppConfig.getTwitterOAuthRedirectURI()
        "linkedin" -> listOf("/linkedin/sign-in/", "/auth/linkedin/sign-in/") to AppConfig.linkedInOAuthRedirectURI
        "discord" -> listOf("/discord/sign-in/", "/auth/discord/sign-in/") to AppConfig.discordOAuthRedirectURI
        else -> throw IllegalArgumentException("Unknown provider")
    }

    /**
     * Rewrites only the user JSON key; the tokens are untouched and no refresh loop is scheduled.
     */
    private suspend fun persistUserOnly(user: DormeViaUser) {
        dataStore.edit { p -> p[userJsonKey] = encodeUser(user) }
    }

    /**
     * Identical to loginWithWeb3; the server cannot tell the two apart.
     */
    suspend fun loginWithLocalWallet(address: String, message: String, signature: String): LoginResult =
        loginWithWeb3(address, message, signature)

    /**
     * The refresh loop is cancelled before the keys are cleared, so it does not keep refreshing a
     * removed session.
     */
    suspend fun signOut() {
        refreshJob?.cancel()
        refreshJob = null
        signingSession.clear()
        dataStore.edit { prefs ->
            prefs.remove(tokenKey)
            prefs.remove(refreshKey)
            prefs.remove(userJsonKey)
        }
    }

    /**
     * Custom token to Firebase sign-in, then server sign-in with the resulting ID token, then
     * parse and persist.
     */
    private suspend fun completeFirebaseLogin(customToken: String): LoginResult {
        val fb = FirebaseAuthREST.signInWithCustomToken(http, FIREBASE_API_KEY, customToken)
        val signInJson = http.post("${AppConfig.walletAPI}/auth/sign-in/", userSignInBody(fb.idToken))
        return parseFirebaseSignInResponse(signInJson, fb.idToken, fb.refreshToken)
    }

    /**
     * auto_signup is always true, so the server may create a consumer account on first sign-in.
     */
    private fun userSignInBody(token: String): String =
        """{"token":${jsonString(token)},"user_type":"consumer","auto_signup":true}"""

    /**
     * The stored access token is the Firebase ID token, not anything taken from the server's
     * response.
     */
    private suspend fun parseFirebaseSignInResponse(
        signInJson: String,
        idToken: String,
        refreshToken: String?,
    ): LoginResult {
        val user = parseSignInUser(signInJson) ?: throw IOException("Invalid server response")
        val result = LoginResult(user = user, accessToken = idToken)
        persistSession(result, refreshToken)
        return result
    }

    /**
     * Turns any JSON parsing exception into null; callers decide whether null is an error.
     */
    private fun parseSignInUser(signInJson: String): DormeViaUser? =
        try {
            parseSignInUserManual(signInJson)
        } catch (e: Exception) {
            null
        }

    private fun parseSignInUserManual(json: String): DormeViaUser? {
        val root = JSONObject(json)
        val dataObj = root.optJSONObject("data")
        // The user object may sit under "data", "data.user", "user" or at the root.
        val userObj = when {
            // Examples: {"data":{"user":{...}}} uses data.user; {"data":{"uid":"u1"}} uses data
            // itself; {"user":{...}} uses user; otherwise data, or the root when data is absent.
            dataObj != null && (dataObj.has("user") || dataObj.has("uid")) ->
                dataObj.optJSONObject("user") ?: dataObj
            root.has("user") && root.opt("user") is JSONObject -> root.getJSONObject("user")
            else -> dataObj ?: root
        }

        // A user without uid, uuid or id yields null, which login callers turn into "Invalid
        // server response".
        val id = optText(userObj, "uid", "uuid", "id") ?: return null
        // When no address field exists, the id stands in as the address.
        val address = optText(userObj, "address", "wallet_address", "walletAddress") ?: id
        val managedAddress = optText(userObj, "managed_address", "managedAddress")
        val socialLinksObj = userObj.optJSONObject("social_links")
            ?: userObj.optJSONObject("socialLinks")
        // Stays null when the links object is missing or none of the five providers is linked.
        val socialLinks = socialLinksObj?.let { links ->
            SocialLinks(
                google = linkAccount(links, "google"),
                twitter = linkAccount(links, "twitter"),
                telegram = linkAccount(links, "telegram"),
                discord = linkAccount(links, "discord"),
                linkedin = linkAccount(links, "linkedin"),
            ).takeIf { sl ->
                sl.google != null || sl.twitter != null || sl.telegram != null ||
                    sl.discord != null || sl.linkedin != null
            }
        }

        // Addresses are stored lowercased; walletAddress is worked out from address and
        // managedAddress, not read from the JSON.
        return DormeViaUser(
            id = id,
            address = address.lowercase(),
            managedAddress = managedAddress?.lowercase(),
            walletAddress = resolveWalletAddress(address, managedAddress),
            displayName = optText(userObj, "display_name", "displayName"),
            username = optText(userObj, "username") ?: optText(userObj, "display_name", "displayName"),
            photoURL = WalletProfileScores.resolveMediaURL(optText(userObj, "photo_url", "photoURL")),
            email = optText(userObj, "email"),
            socialLinks = socialLinks,
        )
    }

    /**
     * Missing or JSON-null keys mean not linked. A non-object value such as true still yields an
     * empty linked account.
     */
    private fun linkAccount(links: JSONObject?, key: String): SocialLinkAccount? {
        if (links == null || links.isNull(key)) return null
        // A linked provider without details still counts as linked.
        val obj = links.optJSONObject(key) ?: return SocialLinkAccount()
        return SocialLinkAccount(
            email = optText(obj, "email"),
            photoURL = optText(obj, "photo_url", "photoURL"),
            displayName = optText(obj, "display_name", "displayName"),
        )
    }

    /**
     * The refresh token is overwritten only when non-null, so an older one survives a sign-in that
     * returns none. Every persisted session restarts the refresh loop.
     */
    private suspend fun persistSession(result: LoginResult, refreshToken: String?) {
        dataStore.edit { prefs ->
            prefs[tokenKey] = result.accessToken
            refreshToken?.let { prefs[refreshKey] = it }
            prefs[userJsonKey] = encodeUser(result.user)
        }
        scheduleTokenRefresh()
    }

    /**
     * Writes snake_case keys that parseSignInUserManual reads back. The id lands under "id", which
     * is its third choice, and wallet_address is only an address fallback there, so walletAddress
     * is recomputed on restore.
     */
    private fun encodeUser(user: DormeViaUser): String {
        val json = buildString {
            append('{')
            append("\"id\":${jsonString(user.id)},")
            append("\"address\":${jsonString(user.address)},")
            append("\"managed_address\":${jsonString(user.managedAddress)},")
            append("\"wallet_address\":${jsonString(user.walletAddress)},")
            append("\"display_name\":${jsonString(user.displayName)},")
            append("\"username\":${jsonString(user.username)},")
            append("\"photo_url\":${jsonString(user.photoURL)},")
            append("\"email\":${jsonString(user.email)},")
            append("\"social_links\":")
            val sl = user.socialLinks
            if (sl == null) {
                append("null")
            } else {
                append('{')
                // first suppresses the leading comma; a null account is written as JSON null,
                // which linkAccount reads back as not linked.
                fun appendAccount(first: Boolean, key: String, account: SocialLinkAccount?) {
                    if (!first) append(',')
                    append("\"$key\":")
                    if (account == null) append("null") else {
                        append('{')
                        append("\"email\":${jsonString(account.email)},")
                        append("\"photo_url\":${jsonString(account.photoURL)},")
                        append("\"display_name\":${jsonString(account.displayName)}")
                        append('}')
                    }
                }
                appendAccount(true, "google", sl.google)
                appendAccount(false, "twitter", sl.twitter)
                appendAccount(false, "telegram", sl.telegram)
                appendAccount(false, "discord", sl.discord)
                appendAccount(false, "linkedin", sl.linkedin)
                append('}')
            }
            append('}')
        }
        return json
    }

    /**
     * Returns the first key whose trimmed value is non-empty. Non-string values are converted with
     * toString, so 42 becomes "42", and the literal text "null" is skipped.
     */
    private fun optText(obj: JSONObject, vararg keys: String): String? {
        for (key in keys) {
            if (!obj.has(key) || obj.isNull(key)) continue
            val value = obj.opt(key)?.toString()?.trim()
            if (!value.isNullOrEmpty() && value != "null") return value
        }
        return null
    }

    /**
     * Matches only IOExceptions whose message starts with "HTTP 404:"; any other type or message
     * wording counts as a real failure.
     */
    private fun Exception.isHttp404(): Boolean =
        this is IOException && message?.startsWith("HTTP 404:") == true

    companion object {
        private const val FIREBASE_API_KEY = "YOUR_FIREBASE_API_KEY"

        // Prefers the first candidate that looks like a full 0x address.
        fun resolveWalletAddress(address: String, managedAddress: String?): String? {
            val candidates = listOfNotNull(address, managedAddress)
                .map { it.trim() }
                .filter { it.isNotEmpty() }
            // Example: address "abc" and a 42-character managed address starting with 0x return
            // the lowercased managed address.
            for (candidate in candidates) {
                val lower = candidate.lowercase()
                if (lower.startsWith("0x") && lower.length == 42) return lower
            }
            // When no candidate looks like a full address, the first non-blank one is returned
            // lowercased; when both are blank, the result is null.
            return candidates.firstOrNull()?.lowercase()
        }
    }
}
