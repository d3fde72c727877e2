// Stand-in for the outside services the app calls over HTTP: the wallet/profile backend
// (ses.company.example/api/v1), the node API, Firebase Auth REST, Binance klines, Fluid earnings and the
// fear-and-greed index, plus the chains' JSON-RPC through EvmLedger. One in-process server on 127.0.0.1.
package com.dormevia.stub

import com.dormevia.stub.evm.EvmLedger
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * The local stand-in server. Requests rewritten by the `dormevia.server` setting name the host they were meant
 * for in X-Forwarded-Host: the JSON-RPC hosts go to [ledger], every other request is routed by its path.
 */
class LocalServer {
    val ledger = EvmLedger()
    private val store = Store(ledger).also { s -> ledger.priceUsd = { s.price(it) } }
    private var server: HttpServer? = null

    /** Starts on a free port of 127.0.0.1 and returns the base URL, "http://127.0.0.1:<port>". */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.executor = Executors.newCachedThreadPool()
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.let { it.stop(0); (it.executor as ExecutorService).shutdownNow() }
        server = null
    }

    /** The last one-time code mailed to [email] (sign-in or transfer), as its inbox shows it. */
    fun mailTo(email: String): String? = synchronized(store) { store.mailbox[email.trim().lowercase()] }

    private class Route(val method: String, paths: List<String>, val handle: Store.(Req) -> Any?) {
        val patterns = paths.map { p ->
            Regex("^" + p.replace(Regex("\\{\\w+}"), "([^/]+)") + "$") to Regex("\\{(\\w+)}").findAll(p).map { it.groupValues[1] }.toList()
        }
    }

    private val routes: List<Route> = buildList {
        fun r(method: String, vararg paths: String, h: Store.(Req) -> Any?) = add(Route(method, paths.toList(), h))
        fun api(vararg paths: String) = paths.map { "/api/v1$it" }.toTypedArray()
        // Firebase Auth REST (identitytoolkit / securetoken)
        r("POST", "/v1/accounts:signInWithCustomToken") { fbCustomToken(it) }
        r("POST", "/v1/accounts:signInWithIdp") { fbIdp(it) }
        r("POST", "/v1/token") { fbRefresh(it) }
        // Sign-in, linking and the account
        r("POST", *api("/auth/mobile/web3/sign-in", "/auth/web3/sign-in")) { web3SignIn(it) }
        r("POST", *api("/auth/mobile/email/otp", "/email/otp")) { emailOtp(it) }
        r("POST", *api("/auth/mobile/email/otp/verify", "/auth/email/otp/verify", "/email/otp/verify")) { emailOtpVerify(it) }
        r("POST", *api("/auth/sign-in")) { signIn(it) }
        r("POST", *api("/auth/telegram/sign-in", "/telegram/sign-in")) { telegramSignIn(it) }
        r("POST", *api("/auth/link", "/link")) { link(it) }
        r("POST", *api("/twitter/sign-in", "/auth/twitter/sign-in")) { socialSignIn(it, "twitter") }
        r("POST", *api("/linkedin/sign-in", "/auth/linkedin/sign-in")) { socialSignIn(it, "linkedin") }
        r("POST", *api("/discord/sign-in", "/auth/discord/sign-in")) { socialSignIn(it, "discord") }
        r("DELETE", *api("/users/account/me")) { deleteAccount(it) }
        // Profile, watch wallets, scores
        r("GET", *api("/wallets/consumer-v2/info")) { consumerInfo(it) }
        r("GET", *api("/wallets/consumer-v2/total-assets")) { totalAssets(it) }
        r("POST", *api("/wallets/consumer-v2/address/bind")) { bindAddress(it) }
        r("DELETE", *api("/wallets/consumer-v2/address/unbind")) { unbindAddress(it) }
        r("POST", *api("/wallets/get_info")) { profileOf(it) }
        r("POST", *api("/wallets/update_profile")) { updateProfile(it) }
        r("POST", *api("/wallets/update_avatar")) { updateAvatar(it) }
        r("GET", "/media/{file}") { media(it) }
        r("POST", *api("/wallets/user-score")) { userScore(it) }
        r("POST", *api("/wallets/wallet-profile-v2/social-score")) { socialScore(it) }
        r("GET", *api("/wallets/wallet-profile-v2/social-score")) { socialScoreSummary(it) }
        r("GET", *api("/wallets/wallet-profile-v2/activity-score/{address}")) { activityScore(it) }
        r("GET", *api("/wallets/wallet-profile-v2/risk-score/{address}")) { riskScore(it) }
        // Portfolio and prices
        r("GET", *api("/wallets/wallet-profile-v2/pnl/{address}")) { walletPnl(it) }
        r("GET", *api("/wallets/reward-snapshots/{address}")) { rewardSnapshots(it) }
        r("GET", *api("/wallets/tokens")) { trendingTokens(it) }
        r("GET", *api("/wallets/assets/defi/{address}")) { defiAssets(it) }
        r("GET", *api("/wallets/token/{token}/prices")) { tokenPrices(it) }
        r("POST", *api("/wallets/balance/native")) { nativeBalances(it) }
        r("POST", *api("/wallets/balance/erc20")) { erc20Balances(it) }
        // Wallet transfer with email OTP
        r("GET", *api("/wallets/transfer/chains")) { transferChains() }
        r("POST", *api("/wallets/transfer/balance")) { transferBalances(it) }
        r("POST", *api("/wallets/transfer/estimate-gas")) { estimateGas(it) }
        r("POST", *api("/wallets/transfer/initiate")) { initiateTransfer(it) }
        r("POST", *api("/wallets/transfer/verify-and-execute")) { executeTransfer(it) }
        // Agents, builder, chat, subscriptions and payments
        r("GET", *api("/wallets/ai-agent/statistics/v2")) { agentStatistics(it) }
        r("GET", *api("/wallets/ai-agent/user-agents/{address}")) { userAgents(it) }
        r("GET", *api("/wallets/ai-agent/create-agent/user/{address}")) { createdAgents(it) }
        r("GET", *api("/wallets/ai-agent/create-agent/tools")) { ok(list("tools")) }
        r("POST", *api("/wallets/ai-agent/create-agent/submit/{agentId}")) { submitAgent(it) }
        r("GET", *api("/wallets/ai-agent/asset-stats/{address}")) { assetStats(it) }
        r("POST", *api("/wallets/ai-agent/favorite/add")) { favorite(it, true) }
        r("POST", *api("/wallets/ai-agent/favorite/remove")) { favorite(it, false) }
        r("GET", *api("/wallets/ai-agent/subscriptions/{agentId}/me")) { subscription(it) }
        r("GET", *api("/wallets/ai-agent/agent-templates")) { ok(list("templates")) }
        r("POST", *api("/wallets/ai-agent/agent-templates/chat")) { templateChat(it) }
        r("POST", *api("/wallets/ai-agent/agent-templates/create")) { templateCreate(it) }
        r("GET", *api("/wallets/ai-agent/mastra/messages/{agentId}", "/wallets/ai-agent/messages/{agentId}")) { chatHistory(it) }
        r("GET", *api("/wallets/ai-agent/records/{address}")) { threadRecords(it) }
        r("POST", *api("/wallets/ai-agent/submit")) { submitThread(it) }
        r("POST", *api("/wallets/ai-agent/mastra/chat-stream/{agentId}")) { chatStream(it, mastra = true) }
        r("POST", *api("/wallets/ai-agent/chat-stream/{agentId}")) { chatStream(it, mastra = false) }
        r("POST", *api("/wallets/ai-chat-feedback")) { chatFeedback(it) }
        r("POST", *api("/payment/web3/erc20-payment-quote")) { paymentQuote(it) }
        r("POST", *api("/payment/web3/agent-subscription/create-payment-intent")) { paymentIntent(it) }
        // Community leaderboards and trading-agent funding
        r("GET", *api("/wallets/custom-trade-agent/leaderboard")) { leaderboard(it, competition = false) }
        r("GET", *api("/wallets/custom-trade-agent/competition")) { leaderboard(it, competition = true) }
        r("GET", *api("/wallets/custom-trade-agent/user-created-agents")) { liveAgents() }
        r("GET", *api("/wallets/virtual-trade-agent/account")) { virtualAccount(it) }
        r("GET", *api("/wallets/{route}/address")) { depositAddress(it) }
        r("GET", *api("/wallets/{route}/portfolio")) { portfolio(it) }
        r("POST", *api("/wallets/{route}/deposit")) { deposit(it) }
        r("POST", *api("/wallets/{route}/withdraw")) { withdraw(it) }
        // USDT investments and ETH staking
        r("GET", *api("/wallets/investment/records/{address}")) { investmentRecords(it) }
        r("POST", *api("/wallets/investment/claim")) { investmentClaim(it) }
        r("POST", *api("/wallets/ai-agent-eth-staking/sync")) { ethStakingSync(it) }
        // Points, nodes and node communities
        r("POST", *api("/wallets/point/info")) { pointsInfo(it) }
        r("GET", *api("/wallets/get_communities_by_address")) { communitiesOf(it) }
        r("GET", *api("/wallets/get_communities_ranking")) { communityRanking(it) }
        r("GET", *api("/wallets/validate_referrer")) { referrer(it) }
        r("GET", *api("/wallets/check_invite_code")) { inviteCode(it, create = false) }
        r("POST", *api("/wallets/participate_check")) { inviteCode(it, create = true) }
        r("POST", *api("/wallets/nodes/join-community")) { joinCommunity(it) }
        r("GET", *api("/wallets/common_node_info/{address}")) { commonNodeInfo(it) }
        r("GET", *api("/wallets/get_node_list")) { nodeList(it) }
        r("GET", *api("/wallets/nodes/blu_reward_summary")) { nodeRewards(it) }
        r("GET", *api("/wallets/nodes/sign_in_status")) { nodeSignInStatus(it) }
        r("POST", *api("/wallets/nodes/auto-sign-in")) { nodeAutoSignIn(it) }
        r("POST", *api("/wallets/nodes/sign-in")) { nodeSignIn(it) }
        r("POST", *api("/wallets/nodes/claim_reward")) { nodeClaim(it) }
        r("GET", *api("/wallets/nodes/claim_records")) { nodeClaimRecords(it) }
        r("GET", "/node/api/mastNodeInfo") { masterNodeInfo(it) }
        // BLU / veBLUAI staking
        r("GET", *api("/wallets/current-apy")) { ok(seed.getJSONObject("stakingPlans").let { p -> obj(*p.keySet().map { "apy_$it" to p.getString(it) }.toTypedArray()) }) }
        r("GET", *api("/wallets/user-info")) { stakeUserInfo(it) }
        r("GET", *api("/wallets/daily-stats")) { stakingDailyStats("bluai") }
        r("GET", *api("/wallets/blup-staking/daily-stats")) { stakingDailyStats("blup") }
        r("GET", *api("/wallets/stake-records")) { stakeRecords(it) }
        r("POST", *api("/wallets/stake")) { stake(it) }
        r("POST", *api("/wallets/unstake-all-expired")) { unstakeExpired(it) }
        r("GET", *api("/wallets/can-claim-reward/{address}")) { canClaimStakeReward(it) }
        r("GET", *api("/wallets/claim-records")) { stakeClaimRecords(it) }
        r("POST", *api("/wallets/claim-reward")) { claimStakeReward(it) }
        r("GET", *api("/stake/daily-stats")) { lockedDailyStats(it) }
        // Notifications and push devices
        r("PUT", *api("/wallets/devices/push-token")) { pushToken(it, bind = true) }
        r("DELETE", *api("/wallets/devices/push-token")) { pushToken(it, bind = false) }
        r("PUT", *api("/wallets/devices/push-permission")) { pushPermission(it) }
        r("GET", *api("/wallets/notifications")) { notifications(it) }
        r("POST", *api("/wallets/notifications/read-all")) { markRead(it, null) }
        r("POST", *api("/wallets/notifications/{id}/read")) { markRead(it, it.params["id"]) }
        // Price and DeFi data
        r("GET", "/bapi/defi/v1/public/alpha-trade/agg-klines") { alphaKlines(it) }
        r("GET", "/api/v3/klines") { klines(it) }
        r("GET", "/{chainId}/users/{address}/positions/{vault}/earnings") { fluidEarnings(it) }
        r("GET", "/fng") { fearGreed(it) }
    }

    private fun serve(ex: HttpExchange) {
        try {
            val host = ex.requestHeaders.getFirst("X-Forwarded-Host").orEmpty()
            val body = ex.requestBody.readBytes()
            if (host.endsWith(".rpc.example")) {
                val answer = synchronized(store) { ledger.handle(host, String(body, Charsets.UTF_8)) }
                return send(ex, 200, "application/json", answer.toByteArray())
            }
            val path = ex.requestURI.rawPath.trimEnd('/').ifEmpty { "/" }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                decode(k) to decode(v)
            }
            var methodMismatch = false
            for (route in routes) for ((regex, names) in route.patterns) {
                val match = regex.find(path) ?: continue
                if (route.method != ex.requestMethod) { methodMismatch = true; continue }
                val req = Req(ex.requestMethod, path, query, ex.requestHeaders, body, names.zip(match.groupValues.drop(1).map(::decode)).toMap())
                return reply(ex, synchronized(store) { store.signInDelegated(); route.handle(store, req) })
            }
            throw if (methodMismatch) HttpError(405, "Method not allowed") else HttpError(404, "Not found: $path")
        } catch (e: HttpError) {
            send(ex, e.status, "application/json", (e.body ?: obj("status" to "error", "message" to e.message, "detail" to e.message)).toString().toByteArray())
        } catch (e: Exception) {
            send(ex, 500, "application/json", obj("status" to "error", "message" to e.toString()).toString().toByteArray())
        }
    }

    private fun reply(ex: HttpExchange, result: Any?) {
        when (result) {
            is Raw -> send(ex, result.status, result.type, result.bytes)
            is Stream -> {
                ex.responseHeaders.set("Content-Type", result.type)
                ex.sendResponseHeaders(200, 0)
                ex.responseBody.use { out ->
                    result.lines.forEach { out.write("$it\n${if (result.type == "text/event-stream") "\n" else ""}".toByteArray()); out.flush() }
                }
            }
            is JSONObject, is JSONArray -> send(ex, 200, "application/json", result.toString().toByteArray())
            else -> send(ex, 200, "application/json", ok().toString().toByteArray())
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { if (bytes.isNotEmpty()) it.write(bytes) }
    }

    private fun decode(s: String) = runCatching { URLDecoder.decode(s, "UTF-8") }.getOrDefault(s)
}

/** One request: [params] from the path, [query] decoded, [json] the body when it is a JSON object. */
class Req(val method: String, val path: String, val query: Map<String, String>, val headers: Headers, val body: ByteArray, val params: Map<String, String>) {
    val text: String by lazy { String(body, Charsets.UTF_8) }
    val json: JSONObject by lazy { text.trim().takeIf { it.startsWith("{") }?.let(::JSONObject) ?: JSONObject() }
    val bearer: String? get() = headers.getFirst("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }

    /** A path, query or body value, blank counting as absent. */
    operator fun get(name: String): String? =
        (params[name] ?: query[name] ?: json.opt(name)?.takeIf { it != JSONObject.NULL }?.toString())?.trim()?.takeIf { it.isNotEmpty() }

    fun need(name: String): String = this[name] ?: throw HttpError(400, "$name is required")
}

class HttpError(val status: Int, message: String, val body: JSONObject? = null) : RuntimeException(message)

class Raw(val status: Int, val type: String, val bytes: ByteArray)

class Stream(val type: String, val lines: List<String>)

/** A JSON object; lists and maps among the values become arrays and objects, null becomes JSON null. */
fun obj(vararg kv: Pair<String, Any?>): JSONObject = JSONObject().apply { kv.forEach { (k, v) -> put(k, json(v)) } }

fun arr(items: Iterable<Any?>): JSONArray = JSONArray().apply { items.forEach { put(json(it)) } }

fun json(v: Any?): Any = when (v) {
    null -> JSONObject.NULL
    is Iterable<*> -> arr(v)
    is Map<*, *> -> JSONObject().apply { v.forEach { (k, x) -> put(k.toString(), json(x)) } }
    else -> v
}

/** The `{status, data, message}` envelope most backend routes answer with. */
fun ok(data: Any? = null): JSONObject = obj("status" to "success", "message" to "OK", "data" to data)

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
