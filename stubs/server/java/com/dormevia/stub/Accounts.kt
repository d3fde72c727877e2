// Stand-in for the sign-in services (Firebase Auth REST and the backend's sign-in, link and account routes),
// the consumer profile, watch wallets and notifications.
package com.dormevia.stub

import java.security.SecureRandom
import java.time.LocalDate
import java.util.Base64
import org.json.JSONObject
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/** An account at a sign-in provider (wallet, email, google, twitter, telegram, discord, linkedin). */
class Identity(val key: String, val provider: String, val email: String? = null, val name: String? = null, val photo: String? = null, val address: String? = null)

class User(val uid: String, main: Identity) {
    val managedKey = keyOf("managed:$uid")
    val managed: String = managedKey.address
    val address: String = main.address ?: managed
    var email = main.email
    var displayName = main.name
    var photo = main.photo
    val created = now()
    val social = linkedMapOf<String, Identity>()
    val watched = linkedSetOf<String>()
    val favorites = linkedSetOf<String>()
    val notifications = ArrayList<JSONObject>()
    val signInDays = sortedSetOf<LocalDate>()
    val devices = HashMap<String, JSONObject>()
    val createdAgents = ArrayList<JSONObject>()
    val chats = HashMap<String, MutableList<JSONObject>>()
    val funds = LinkedHashMap<String, Fund>()
    val transfers = HashMap<String, JSONObject>()
    val stakes = ArrayList<JSONObject>()
    val stakeClaims = ArrayList<JSONObject>()
    val nodeClaims = ArrayList<JSONObject>()
    val investmentClaims = HashMap<String, Double>()
    val ethStakes = ArrayList<JSONObject>()
    var points = 0
    var inviteCode: Pair<String, Long>? = null
    private var noteSeq = 0

    fun owns(a: String?) = a != null && (a.equals(address, true) || a.equals(managed, true) || a.lowercase() in watched)

    fun notify(category: String, title: String, body: String, type: String = "info", agentId: String? = null) {
        notifications.add(0, obj("id" to "$uid-${++noteSeq}", "type" to type, "level" to "info", "category" to category, "title" to title,
            "body" to body, "deep_link" to null, "agent_id" to agentId, "competition_id" to null, "created_at" to iso(), "read" to false))
    }
}

val PROVIDERS = listOf("google", "twitter", "telegram", "discord", "linkedin")

fun User.json() = obj("uid" to uid, "address" to address, "wallet_address" to address, "managed_address" to managed,
    "display_name" to displayName, "username" to (displayName ?: "user_$uid"), "photo_url" to photo, "email" to email,
    "social_links" to obj(*PROVIDERS.map { p -> p to social[p]?.let { obj("email" to it.email, "photo_url" to it.photo, "display_name" to it.name) } }.toTypedArray()))

fun Store.user(r: Req): User = optUser(r) ?: throw HttpError(401, "Authentication credentials were not provided or are invalid")
fun Store.optUser(r: Req): User? = r.bearer?.let(::tokenUser)
fun Store.tokenUser(token: String): User? = idKey(token)?.let(links::get)?.let(users::get)
fun Store.idKey(token: String): String? = idTokens[token]?.takeIf { it.second > now() }?.first
fun Store.userAt(address: String?): User? = users.values.firstOrNull { it.owns(address) }

// ---- Firebase Auth REST ----

private fun fbError(message: String) = HttpError(400, message, obj("error" to obj("code" to 400, "message" to message)))

private fun Store.fbSession(key: String, vararg extra: Pair<String, Any?>): JSONObject {
    val idToken = newToken("idt").also { idTokens[it] = key to now() + 3_600_000 }
    val refresh = newToken("rft").also { refreshTokens[it] = key }
    return obj("idToken" to idToken, "refreshToken" to refresh, "expiresIn" to "3600", "localId" to key, "isNewUser" to (key !in links), *extra)
}

/**
 * Firebase rejects an API key it does not know with this error. This stub accepts any non-blank
 * key query parameter and fails only when that parameter is missing or blank.
 */
private fun Req.apiKey() { if (query["key"].isNullOrBlank()) throw fbError("API key not valid. Please pass a valid API key.") }

/**
 * Firebase takes a custom token as a JWT signed with a service account key. Here the token is only
 * looked up in customTokens, where customToken put it. Entries there never expire, and any string
 * not among them gives INVALID_CUSTOM_TOKEN.
 */
fun Store.fbCustomToken(r: Req): JSONObject {
    r.apiKey()
    val key = customTokens[r.json.optString("token")] ?: throw fbError("INVALID_CUSTOM_TOKEN")
    return fbSession(key, "kind" to "identitytoolkit#VerifyCustomTokenResponse")
}

/** Google sign-in: the id_token's claims (sub, email, name, picture) when it is a JWT, else the token itself names the account. */
fun Store.fbIdp(r: Req): JSONObject {
    r.apiKey()
    val form = r.json.optString("postBody").split('&').associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    val token = form["id_token"]?.takeIf { it.isNotBlank() } ?: throw fbError("INVALID_IDP_RESPONSE")
    if (form["providerId"] != "google.com") throw fbError("INVALID_PROVIDER_ID")
    // Firebase checks a Google id_token's signature, issuer and audience before signing in. This
    // stub checks none of them and only Base64url-decodes the middle segment. A token with no dot,
    // or a payload that is not JSON, leaves claims null. The account is then named by the first 18
    // characters of the 0x-hex SHA3 hash of the token.
    val claims = runCatching { JSONObject(String(Base64.getUrlDecoder().decode(token.split('.')[1]))) }.getOrNull()
    val sub = claims?.optString("sub")?.ifBlank { null } ?: claims?.optString("email")?.ifBlank { null } ?: Numeric.toHexString(org.web3j.crypto.Hash.sha3(token.toByteArray())).take(18)
    val id = identity(Identity("google:$sub", "google", claims?.optString("email")?.ifBlank { null }, claims?.optString("name")?.ifBlank { null }, claims?.optString("picture")?.ifBlank { null }))
    // Firebase fills localId with a uid it generates itself. Here localId is the identity key,
    // such as "google:" followed by the sub claim. isNewUser stays true until a backend user is
    // linked to that key.
    return fbSession(id.key, "providerId" to "google.com", "federatedId" to "https://accounts.google.com/$sub", "email" to id.email, "displayName" to id.name, "photoUrl" to id.photo)
}

fun Store.fbRefresh(r: Req): JSONObject {
    r.apiKey()
    val form = r.text.split('&').associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    if (form["grant_type"] != "refresh_token") throw fbError("INVALID_GRANT_TYPE")
    val key = refreshTokens[form["refresh_token"]] ?: throw fbError("INVALID_REFRESH_TOKEN")
    val s = fbSession(key)
    // Firebase's token refresh response also carries project_id, which this stub leaves out. Each
    // refresh here issues a fresh id token, valid for an hour, and a fresh refresh token, and the
    // old refresh token stays valid.
    return obj("id_token" to s["idToken"], "refresh_token" to s["refreshToken"], "expires_in" to "3600", "token_type" to "Bearer", "user_id" to key)
}

// ---- Backend sign-in: each route names an identity and answers a custom token for it ----

fun Store.identity(i: Identity): Identity = identities.getOrPut(i.key) { i }

private fun Store.customToken(i: Identity) = obj("token" to newToken("cst").also { customTokens[it] = identity(i).key })

fun recoverSigner(message: String, signature: String): String {
    val b = Numeric.hexStringToByteArray(signature)
    val v = if (b[64] < 27) (b[64] + 27).toByte() else b[64]
    val key = Sign.signedPrefixedMessageToKey(message.toByteArray(), Sign.SignatureData(v, b.copyOfRange(0, 32), b.copyOfRange(32, 64)))
    return "0x" + Keys.getAddress(key)
}

fun Store.web3SignIn(r: Req): JSONObject {
    val address = r.need("address")
    val signer = runCatching { recoverSigner(r.need("message"), r.need("signature")) }.getOrNull()
    if (!address.equals(signer, ignoreCase = true)) throw HttpError(401, "Signature does not match the address")
    return customToken(Identity("evm:${address.lowercase()}", "wallet", address = address.lowercase()))
}

fun Store.emailOtp(r: Req): JSONObject {
    val email = r.need("email").lowercase()
    if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) throw HttpError(400, "Enter a valid email address")
    sendCode(email, "sign-in")
    return obj("status" to "success", "message" to "A sign-in code was sent to $email")
}

/** Mails a new six-digit code to [email] for [purpose]; it stays valid for ten minutes. */
fun Store.sendCode(email: String, purpose: String): String {
    val code = (SecureRandom().nextInt(900_000) + 100_000).toString()
    mailbox[email] = code
    otps["$purpose:$email"] = code to now() + 600_000
    return code
}

fun Store.checkCode(email: String, purpose: String, code: String?): Boolean {
    val (expected, until) = otps["$purpose:$email"] ?: return false
    return (expected == code?.trim() && until > now()).also { if (it) otps.remove("$purpose:$email") }
}

fun Store.emailOtpVerify(r: Req): JSONObject {
    val email = r.need("email").lowercase()
    if (!checkCode(email, "sign-in", r["otp"])) throw HttpError(400, "Invalid or expired code")
    return customToken(Identity("email:$email", "email", email = email, name = email.substringBefore('@')))
}

fun Store.telegramSignIn(r: Req): JSONObject {
    val id = r.need("id")
    r.need("hash")
    val name = listOfNotNull(r["first_name"], r["last_name"]).joinToString(" ").ifBlank { r["username"] }
    return customToken(Identity("telegram:$id", "telegram", name = name, photo = r["photo_url"]))
}

/** X, LinkedIn and Discord: the OAuth code names the account at the provider. */
fun Store.socialSignIn(r: Req, provider: String): JSONObject {
    val code = r.need("code")
    r.need("redirect_uri")
    if (provider == "twitter" && r["code_verifier"] == null) throw HttpError(400, "code_verifier is required")
    return customToken(Identity("$provider:$code", provider, name = "$provider user ${code.take(6)}"))
}

fun Store.signIn(r: Req): JSONObject {
    val key = idKey(r.need("token")) ?: throw HttpError(401, "Invalid or expired Firebase ID token")
    val isNew = key !in links
    val user = links[key]?.let(users::get) ?: if (r.json.optBoolean("auto_signup")) createUser(identities.getValue(key)) else throw HttpError(404, "User not found")
    if (r.json.optBoolean("auto_signup")) user.signInDays += today()
    return ok(obj("user" to user.json(), "is_new_user" to isNew))
}

private fun Store.createUser(i: Identity): User {
    val user = User(nextId("u"), i)
    if (i.provider in PROVIDERS) user.social[i.provider] = i
    seed.getJSONArray("defaultFavorites").let { f -> (0 until f.length()).forEach { user.favorites += f.getString(it) } }
    users[user.uid] = user
    links[i.key] = user.uid
    user.notify("account", "Welcome to DormeVia", "Your account is ready. Explore agents and track your wallets.")
    return user
}

fun Store.link(r: Req): JSONObject {
    val user = tokenUser(r.need("pre_token")) ?: throw HttpError(401, "Invalid or expired session")
    val key = idKey(r.need("token")) ?: throw HttpError(401, "Invalid or expired Firebase ID token")
    val id = identities.getValue(key)
    val provider = r.need("media_type").lowercase()
    if (id.provider != provider) throw HttpError(400, "The token is not a $provider account")
    links[key]?.takeIf { it != user.uid }?.let { throw HttpError(400, "This $provider account is already linked to another user") }
    links[key] = user.uid
    user.social[provider] = id
    if (user.email == null) user.email = id.email
    user.notify("account", "Account linked", "Your ${provider.replaceFirstChar { it.uppercase() }} account is now linked.")
    return ok(obj("user" to user.json()))
}

fun Store.deleteAccount(r: Req): JSONObject {
    val user = user(r)
    users.remove(user.uid)
    links.values.removeAll { it == user.uid }
    return obj("status" to "success", "message" to "Account deleted")
}

// ---- Profile and watch wallets ----

fun Store.loginStreak(u: User): Int = generateSequence(today()) { it.minusDays(1) }.takeWhile { it in u.signInDays }.count()

fun Store.consumerInfo(r: Req): JSONObject {
    val u = user(r)
    val xp = u.points + 50 * u.signInDays.size
    return ok(JSONObject(u.json().toString()).apply {
        put("login_streak", loginStreak(u)); put("consecutive_login_days", loginStreak(u))
        put("level", 1 + xp / 1000); put("point", u.points); put("xp", xp)
        put("is_premium", false); put("is_tier88_user", false)
        put("is_staked", u.stakes.any { it.optString("status") == "active" })
        put("has_nodes", nodes.any { u.owns(it.optString("owner")) })
        put("is_leader", nodes.any { u.owns(it.optString("community")) })
        PROVIDERS.forEach { put("is_${it}_linked", it in u.social) }
        put("can_wallet_transfer", u.email != null)
    })
}

fun Store.totalAssets(r: Req): JSONObject {
    val u = user(r)
    val period = periodMs(r["period"])
    val rows = (listOf(u.address to "main", u.managed to "managed") + u.watched.map { it to "watch" }).distinctBy { it.first.lowercase() }.map { (a, type) ->
        val hs = holdings(a)
        Triple(a, type, hs.sumOf { usd(it) } to hs.sumOf { usd(it) - usd(it, now() - period) })
    }
    val total = rows.sumOf { it.third.first }
    val pnl = rows.sumOf { it.third.second }
    return ok(obj("total_assets" to round(total), "total_pnl" to round(pnl), "pnl_percentage" to round(if (total - pnl > 0) pnl / (total - pnl) * 100 else 0.0),
        "addresses" to rows.map { obj("address" to it.first, "type" to it.second, "total_assets" to round(it.third.first)) }))
}

fun Store.bindAddress(r: Req): JSONObject {
    val u = user(r)
    val a = r.need("new_address")
    if (r["address_type"] != "evm" || !isAddress(a)) throw HttpError(400, "Enter a valid EVM address")
    if (u.owns(a)) throw HttpError(400, "This address is already in your wallets")
    u.watched += a.lowercase()
    return ok(obj("address" to a.lowercase()))
}

fun Store.unbindAddress(r: Req): JSONObject {
    val u = user(r)
    if (!u.watched.remove(r.need("target_address").lowercase())) throw HttpError(404, "Address is not bound")
    return ok()
}

fun Store.profileOf(r: Req): JSONObject {
    val wallet = r.need("wallet")
    val u = userAt(wallet)
    return ok(obj("wallet" to wallet, "display_name" to (u?.displayName ?: wallet.take(6) + "…" + wallet.takeLast(4)), "photo_url" to u?.photo))
}

fun Store.updateProfile(r: Req): JSONObject {
    val u = user(r)
    val name = r.need("display_name")
    if (name.length > 32) throw HttpError(400, "Display name must be at most 32 characters")
    u.displayName = name
    return ok(u.json())
}

/** Keeps the multipart part `file` and serves it under /media; the user's photo_url points at it. */
fun Store.updateAvatar(r: Req): JSONObject {
    val u = user(r)
    val boundary = r.headers.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
        ?: throw HttpError(400, "Expected multipart/form-data")
    val raw = String(r.body, Charsets.ISO_8859_1)
    val part = raw.split("--$boundary").firstOrNull { it.contains("name=\"file\"") } ?: throw HttpError(400, "file is required")
    val head = part.substringBefore("\r\n\r\n")
    val type = Regex("Content-Type:\\s*(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) ?: "application/octet-stream"
    if (!type.startsWith("image/")) throw HttpError(400, "The file must be an image")
    val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    val name = "${u.uid}-${nextId("a")}.${type.substringAfter('/')}"
    avatars[name] = Raw(200, type, bytes)
    u.photo = "/media/$name"
    return ok(obj("photo_url" to u.photo))
}

fun Store.media(r: Req): Raw = avatars[r.params["file"]] ?: throw HttpError(404, "Not found")

// ---- Notifications and push devices ----

fun Store.notifications(r: Req): JSONObject {
    val u = user(r)
    val items = u.notifications.filter { n ->
        (r["category"] == null || n.optString("category") == r["category"]) && (r["unread_only"] != "true" || !n.optBoolean("read"))
    }
    val from = r["cursor"]?.toIntOrNull() ?: 0
    val limit = r["limit"]?.toIntOrNull() ?: 20
    return ok(obj("items" to items.drop(from).take(limit), "unread_count" to u.notifications.count { !it.optBoolean("read") },
        "next_cursor" to (from + limit).takeIf { it < items.size }?.toString()))
}

fun Store.markRead(r: Req, id: String?): JSONObject {
    val u = user(r)
    val hit = u.notifications.filter { id == null || it.optString("id") == id }
    if (id != null && hit.isEmpty()) throw HttpError(404, "Notification not found")
    hit.forEach { it.put("read", true) }
    return ok(obj("unread_count" to u.notifications.count { !it.optBoolean("read") }))
}

fun Store.pushToken(r: Req, bind: Boolean): JSONObject {
    val u = user(r)
    val fcm = r.need("fcm_token")
    if (bind) u.devices[fcm] = r.json else u.devices.remove(fcm) ?: throw HttpError(404, "Device not registered")
    return ok()
}

fun Store.pushPermission(r: Req): JSONObject {
    val device = user(r).devices[r.need("fcm_token")] ?: throw HttpError(404, "Device not registered")
    device.put("permission", r.need("permission"))
    return ok()
}
