// Stand-in for the AI-agent marketplace: agent lists and favourites, the agent builder, chat (history and a
// streamed reply built from the question), subscriptions that stay unpaid, payment quotes and intents,
// community leaderboards and trading-agent funding.
package com.dormevia.stub

import java.math.BigDecimal
import java.time.Instant
import kotlin.math.max
import org.json.JSONObject
import org.web3j.crypto.Hash
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

/** A user's money with one trading agent: on-chain at [address] (USDT on BSC), or virtual. */
class Fund(val agentId: String, val address: String) {
    var virtualIn = 0.0
    var virtualOut = 0.0
    var withdrawn = 0.0
    var counted = 0.0
    var strategy = "balanced"
    val since = now()
    val txs = LinkedHashSet<String>()
    val events = ArrayList<JSONObject>()
}

fun Store.agents(): List<JSONObject> = list("agents") + users.values.flatMap { u -> u.createdAgents.map { createdAsAgent(u, it) } }
/** A listed or user-created agent, or a community trading agent. */
fun Store.agent(id: String?): JSONObject? = agents().firstOrNull { it.getString("agent_id").equals(id?.trim(), true) }
    ?: list("communityAgents").firstOrNull { it.getString("agentId").equals(id?.trim(), true) }?.let {
        obj("agent_id" to it["agentId"], "name" to it["displayName"], "category" to it["category"], "creator" to it["creator"], "description" to "${it["category"]} agent", "subscribe_fee" to 0)
    }
fun JSONObject.paid() = optDouble("subscribe_fee", 0.0) > 0

private fun createdAsAgent(u: User, c: JSONObject): JSONObject {
    val d = c.getJSONObject("agent_detail")
    return obj("agent_id" to c.getString("agent_id"), "name" to d.optString("name"), "description" to d.optString("description"), "category" to d.optString("category"),
        "icon" to d.opt("agent_image"), "audit_status" to c.getString("audit_status"), "is_active" to (c.getString("audit_status") == "published"),
        "subscribe_fee" to d.optDouble("subscribe_fee", 0.0), "creator" to u.address)
}

/** An agent as the lists show it, with its paywall: paid agents never grant access here. */
private fun agentView(a: JSONObject, role: String? = null) = JSONObject(a.toString()).apply {
    put("paywall", obj("has_access" to !a.paid(), "can_use_now" to !a.paid(), "requires_payment" to a.paid(), "access_mode" to if (a.paid()) "paid" else "free"))
    put("price_label", if (a.paid()) "$" + money(a.getDouble("subscribe_fee")) + "/mo" else "Free")
    role?.let { put("role", it) }
}

fun Store.agentStatistics(r: Req) = ok(agents().filter { it.optString("audit_status", "published") == "published" }.map { agentView(it) })

fun Store.userAgents(r: Req): JSONObject {
    val u = optUser(r) ?: userAt(r.params["address"]) ?: return ok(emptyList<Any>())
    return ok(u.createdAgents.map { agentView(createdAsAgent(u, it), "owner") } + u.favorites.mapNotNull(::agent).map { agentView(it, "participant") })
}

fun Store.createdAgents(r: Req): JSONObject = ok((optUser(r) ?: userAt(r.params["address"]))?.createdAgents.orEmpty())

fun Store.favorite(r: Req, add: Boolean): JSONObject {
    val u = user(r)
    val a = agent(r.need("agentId")) ?: throw HttpError(404, "Agent not found")
    val id = a.getString("agent_id")
    if (add) u.favorites += id else if (!u.favorites.remove(id)) throw HttpError(404, "Agent is not in your favourites")
    return ok(obj("agentId" to id, "favorited" to add))
}

/** Subscriptions always answer unpaid: no purchase here grants access. */
fun Store.subscription(r: Req): JSONObject {
    user(r)
    val a = agent(r.params["agentId"]) ?: throw HttpError(404, "Agent not found")
    return ok(obj("agentId" to a.getString("agent_id"), "is_active" to false, "hasAccess" to false, "hasActiveSubscription" to false, "canUse" to false,
        "subscriptionStatus" to "inactive", "status" to "inactive", "service_sync_status" to "none"))
}

private fun User.fundValue(s: Store, f: Fund, virtual: Boolean): Triple<Double, Double, Double> {
    val a = s.agent(f.agentId)
    val principal = if (virtual) f.virtualIn - f.virtualOut else max(0.0, s.onChainIn(f) - f.withdrawn)
    val profit = principal * (a?.optDouble("apy", 0.0) ?: 0.0) / 100 * (now() - f.since) / (365.0 * DAY)
    return Triple(principal + profit, principal, profit)
}

fun Store.onChainIn(f: Fund): Double {
    val c = chainBy("slug", "bsc")!!
    return units(tokenBalance(c.getString("rpc"), c.getJSONArray("tokens").getJSONObject(0).getString("address"), f.address), 18)
}

fun Store.assetStats(r: Req): JSONObject {
    val u = user(r)
    val virtual = r["assetType"] == "virtual"
    val ids = (u.favorites + u.funds.values.map { it.agentId }).distinctBy { it.lowercase() }
    val rows = ids.mapNotNull(::agent).map { a ->
        val f = u.funds[a.getString("agent_id").lowercase()]
        val (value, principal, profit) = f?.let { u.fundValue(this, it, virtual) } ?: Triple(0.0, 0.0, 0.0)
        val txs = f?.events.orEmpty().filter { it.getBoolean("isVirtual") == virtual }
        obj("agentId" to a.getString("agent_id"), "name" to a.optString("name"), "icon" to a.opt("icon"), "totalValueUsd" to money(value), "principalUsd" to money(principal),
            "estimatedProfitUsd" to money(profit), "profitUsd" to money(profit), "realProfitUsd" to money(if (virtual) 0.0 else profit), "virtualProfitUsd" to money(if (virtual) profit else 0.0),
            "tokens" to listOf(obj("symbol" to "USDT", "balance" to money(value), "valueUsd" to money(value))), "isPaused" to false, "transactions" to txs)
    }
    val total = rows.sumOf { it.getString("totalValueUsd").toDouble() }
    val profit = rows.sumOf { it.getString("profitUsd").toDouble() }
    val alerts = u.notifications.filter { it.optString("category") == "agent" }
    val history = lastDays(7).map { d -> d to u.funds.values.filter { it.since < dayStart(d) + DAY }.sumOf { u.fundValue(this, it, virtual).first } }
    return ok(obj("summary" to obj("totalValueManagedUsd" to money(total), "tradesToday" to 0, "alertsSent" to alerts.count { it.getString("created_at").startsWith(today().toString()) },
        "totalProfitUsd" to money(profit), "realProfitUsd" to money(if (virtual) 0.0 else profit), "virtualProfitUsd" to money(if (virtual) profit else 0.0)),
        "agents" to rows, "assetHistory" to history.map { obj("date" to it.first.toString(), "valueUsd" to money(it.second)) },
        "profitHistory" to history.map { (d, _) -> obj("date" to d.toString(), "profitUsd" to money(u.funds.values.filter { it.since < dayStart(d) + DAY }.sumOf { u.fundValue(this, it, virtual).third })) },
        "alertInsights" to alerts.map { obj("id" to it["id"], "title" to it["title"], "description" to it["body"], "timestamp" to it["created_at"]) },
        "tradeRecords" to rows.flatMap { it.getJSONArray("transactions").objects() }))
}

// ---- Agent builder ----

fun Store.templateChat(r: Req): JSONObject {
    val message = r.need("message")
    val id = r["conversationId"] ?: newToken("conv")
    val template = list("templates").firstOrNull { it.getString("id") == r["templateId"] }
    val config = conversations.getOrPut(id) { JSONObject() }
    r.json.optJSONObject("config")?.let { c -> c.keys().forEach { k -> config.put(k, c.get(k)) } }
    when {
        config.optString("description").isBlank() -> config.put("description", message)
        config.optString("instructions").isBlank() -> config.put("instructions", message)
        else -> config.put("instructions", config.getString("instructions") + "\n" + message)
    }
    if (config.optString("category").isBlank()) config.put("category", template?.optString("defaultCategory") ?: "Utility")
    val ready = config.optString("instructions").isNotBlank()
    val reply = if (ready) "Your agent \"${config.getString("description").take(60)}\" is ready to create in ${config.getString("category")}. Add more instructions or create it now."
    else "Got it: \"$message\". Now tell me how the agent should work: what it watches, when it acts and what it reports."
    return ok(obj("reply" to reply, "conversationId" to id, "readyToCreate" to ready, "config" to config))
}

fun Store.templateCreate(r: Req): JSONObject {
    val u = user(r)
    val id = "agent-" + Numeric.toHexStringNoPrefix(Hash.sha3("${u.uid}:${now()}:${u.createdAgents.size}".toByteArray())).take(10)
    u.createdAgents += obj("agent_id" to id, "audit_status" to "draft", "status" to "draft", "created_at" to iso(), "instructions" to r.need("prompt"),
        "agent_detail" to obj("name" to r.need("description").take(40), "description" to r.need("description"), "category" to r.need("category"), "agent_image" to null, "status" to "draft", "subscribe_fee" to 0))
    return ok(obj("agentId" to id, "id" to id))
}

/** Submitting for review needs the listing fee paid on BSC: the fee transaction must have a successful receipt. */
fun Store.submitAgent(r: Req): JSONObject {
    val u = user(r)
    val id = r.params["agentId"]!!
    val tx = r.need("paymentTxHash")
    if (!confirmed(chainBy("slug", "bsc")!!.getString("rpc"), tx)) throw HttpError(402, "The listing fee transaction is not confirmed")
    val detail = obj("name" to r.need("name"), "description" to r.need("description"), "category" to r.need("category"), "agent_image" to r["agentImage"],
        "status" to "pending", "subscribe_fee" to (r["subscribeFee"]?.toDoubleOrNull() ?: 0.0))
    val entry = u.createdAgents.firstOrNull { it.getString("agent_id") == id } ?: obj("agent_id" to id, "created_at" to iso()).also { u.createdAgents += it }
    entry.put("audit_status", "pending").put("status", "pending").put("agent_detail", detail).put("submission", r.json)
    u.notify("agent", "Agent submitted", "${detail.getString("name")} is in review.", agentId = id)
    return ok(obj("agentId" to id, "audit_status" to "pending"))
}

// ---- Chat ----

fun Store.chatHistory(r: Req): JSONObject = ok(user(r).chats[r.params["agentId"]!!.lowercase()].orEmpty())

fun Store.threadRecords(r: Req): JSONObject {
    user(r)
    return ok(threads[r.params["address"]!!.lowercase()].orEmpty().map { obj("threadId" to it.first, "agentId" to it.second) })
}

fun Store.submitThread(r: Req): JSONObject {
    val list = threads.getOrPut(r.need("address").lowercase()) { ArrayList() }
    list += r.need("thread_id") to r.need("agent_id")
    return ok()
}

/** A reply built from the question: prices of the tokens it names and, with a wallet, what the wallet holds. */
private fun Store.replyTo(a: JSONObject, question: String, wallet: String?): String = buildString {
    append("${a.optString("name")} here. You asked: \"${question.trim()}\". ")
    val symbols = seed.getJSONObject("prices").keySet().filter { Regex("\\b$it\\b", RegexOption.IGNORE_CASE).containsMatchIn(question) }
    symbols.forEach { append("$it trades at $${BigDecimal(price(it)).round(java.math.MathContext(6)).toPlainString()}, ${money(change(it, DAY) * 100)}% over 24 hours. ") }
    if (symbols.isEmpty()) append(a.optString("description")).append(' ')
    if (wallet != null && Regex("wallet|balance|portfolio|hold", RegexOption.IGNORE_CASE).containsMatchIn(question)) {
        append("Your wallet ${wallet.take(6)}…${wallet.takeLast(4)} holds $${money(holdings(wallet).sumOf { usd(it) })} across the supported chains.")
    }
}.trim()

fun Store.chatStream(r: Req, mastra: Boolean): Stream {
    val u = user(r)
    val a = agent(r.params["agentId"]) ?: throw HttpError(404, "Agent not found")
    if (a.paid()) throw HttpError(402, "This agent needs an active subscription")
    val asked = (if (mastra) r.json.optJSONArray("messages")?.let { it.optJSONObject(it.length() - 1)?.optString("content") } else r["message"])
        ?.takeIf { it.isNotBlank() }
    // A blank mastra turn is the agent's opening (the Daily Outlook bootstrap): a briefing on every priced token.
    val question = asked ?: if (mastra) seed.getJSONObject("prices").keySet().joinToString(" ") else throw HttpError(400, "message is required")
    val reply = replyTo(a, question, r.json.optJSONObject("wallet")?.optString("address")?.ifBlank { null } ?: u.address)
    val history = u.chats.getOrPut(r.params["agentId"]!!.lowercase()) { ArrayList() }
    if (asked != null) history += obj("id" to nextId("m"), "role" to "user", "content" to question, "createdAt" to iso())
    history += obj("id" to nextId("m"), "role" to "assistant", "content" to listOf(obj("type" to "text", "text" to reply)), "createdAt" to iso())
    val words = Regex("\\S+\\s*").findAll("$reply ").map { it.value }.toList()
    return if (mastra) Stream("text/plain; charset=utf-8", listOf("f:" + obj("messageId" to history.last()["id"])) + words.map { "0:" + JSONObject.quote(it) } + ("d:" + obj("finishReason" to "stop")))
    else Stream("text/event-stream", words.map { "data: " + obj("text" to it) } + "data: [DONE]")
}

fun Store.chatFeedback(r: Req): JSONObject {
    user(r)
    listOf("question", "answer").forEach { r.need(it) }
    feedback += r.json
    return ok()
}

// ---- Payments: quotes and intents are real, but paying never turns a subscription on ----

private fun Store.quoteFor(r: Req): Triple<JSONObject, JSONObject, BigDecimal> {
    val a = agent(r.need("agentId")) ?: throw HttpError(404, "Agent not found")
    if (!a.paid()) throw HttpError(400, "This agent is free")
    val c = r["chainId"]?.toIntOrNull()?.let(::chainById) ?: throw HttpError(400, "Unsupported chain")
    // Any USDT or USDC contract (bridged USDC.e too) that the chain's ledger holds.
    val t = ledger.token(c.getLong("chain_id"), r["tokenAddress"].orEmpty())?.takeIf { it.first.substringBefore('.') in setOf("USDT", "USDC") }
        ?.let { (symbol, decimals) -> obj("address" to r["tokenAddress"], "symbol" to symbol, "decimals" to decimals) } ?: throw HttpError(400, "Unsupported payment token")
    return Triple(a, t, BigDecimal(a.getDouble("subscribe_fee").toString()))
}

fun Store.paymentQuote(r: Req): JSONObject {
    val (_, t, amount) = quoteFor(r)
    val fee = amount * BigDecimal(seed.getInt("subscriptionFeeBps")) / BigDecimal(10_000)
    return obj("chainId" to r["chainId"]!!.toInt(), "tokenAddress" to t.getString("address"), "tokenSymbol" to t.getString("symbol"), "tokenDecimals" to t.getInt("decimals"),
        "amountToken" to amount.toPlainString(), "amountTokenWei" to amount.movePointRight(t.getInt("decimals")).toBigInteger().toString(), "quoteExpireAt" to iso(now() + 600_000),
        "metadata" to obj("platformFeeAmountToken" to fee.toPlainString(), "sellerAmountToken" to (amount - fee).toPlainString()))
}

fun Store.paymentIntent(r: Req): JSONObject {
    user(r)
    val (a, t, amount) = quoteFor(r)
    if (!isAddress(r["walletAddress"])) throw HttpError(400, "walletAddress is required")
    val id = newToken("pi")
    val gross = amount.movePointRight(t.getInt("decimals")).toBigInteger()
    val seller = a.optString("creator").takeIf(::isAddress) ?: serverKey.address
    val deadline = (now() / 1000 + 900).toInt()
    val sig = Sign.signPrefixedMessage(Hash.sha3("$id|${t.getString("address")}|$gross|$seller|$deadline".toByteArray()), serverKey.ecKeyPair)
    val intent = obj("id" to id, "contractAddress" to seed.getString("subscriptionContract"), "tokenAddress" to t.getString("address"), "grossAmountTokenWei" to gross.toString(),
        "sellerWallet" to seller, "feeBps" to seed.getInt("subscriptionFeeBps"), "deadline" to deadline, "signature" to Numeric.toHexString(sig.r + sig.s + sig.v))
    intents[id] = intent
    return intent
}

// ---- Community leaderboards: each agent's value follows its own index from Store.price ----

private fun Store.nav(agentId: String, t: Long = now()) = price("agent:$agentId", t)

private fun Store.communityItems(since: Long, address: String?, at: Long = now()): List<JSONObject> {
    val fav = userAt(address)?.favorites.orEmpty().map { it.lowercase() }
    return list("communityAgents").map { a ->
        val id = a.getString("agentId")
        val rate = nav(id, at) / nav(id, since) - 1
        val deposited = a.getDouble("deposited")
        obj("agentId" to id, "displayName" to a.getString("displayName"), "creator" to a.getString("creator"), "category" to a.getString("category"), "status" to a.getString("status"),
            "investorCount" to a.getInt("investors") + users.values.count { u -> u.funds.containsKey(id.lowercase()) }, "totalDepositedUsd" to money(deposited), "totalWithdrawnUsd" to "0.00",
            "totalValueUsd" to money(deposited * (1 + rate)), "totalProfitUsd" to money(deposited * rate), "profitRate" to round(rate * 100).toString(),
            "tradeCount" to ((at - since) / 21_600_000L).toInt(), "icon" to null, "favorited" to (id.lowercase() in fav), "realNetFundUsd" to money(deposited))
    }.sortedByDescending { it.getString("profitRate").toDouble() }
}

fun Store.leaderboard(r: Req, competition: Boolean): JSONObject {
    val since = if (competition) runCatching { Instant.parse(r.need("baselineAt")).toEpochMilli() }.getOrElse { throw HttpError(400, "baselineAt must be an ISO time") }
    else now() - periodMs(r["period"] ?: "all")
    val page = max(1, r["page"]?.toIntOrNull() ?: 1)
    val size = r["pageSize"]?.toIntOrNull() ?: 10
    val yesterday = communityItems(since, r["address"], now() - DAY).map { it.getString("agentId") }
    val rewards = seed.getJSONArray("competitionRewards")
    val items = communityItems(since, r["address"]).mapIndexed { i, it ->
        it.put("rank", i + 1).put("rankChange", yesterday.indexOf(it.getString("agentId")) - i).put("rewardBluai", if (competition && i < rewards.length()) rewards.getDouble(i) else null)
    }
    val history = items.take(5).map { it0 ->
        val id = it0.getString("agentId")
        obj("agentId" to id, "displayName" to it0.getString("displayName"), "points" to (7 downTo 0).map { d ->
            val t = now() - d * DAY
            obj("snapshotAt" to iso(t), "profitRate" to round((nav(id, t) / nav(id, since) - 1) * 100).toString(), "isLive" to (d == 0))
        })
    }
    return ok(obj("total" to items.size, "page" to page, "pageSize" to size, "items" to items.drop((page - 1) * size).take(size),
        "myAgents" to items.filter { it.getString("creator").equals(r["address"], true) }, "top5ProfitRateHistory" to history))
}

/** Created agents, and the trades each live agent made in the last hours as its index moved. */
fun Store.liveAgents(): JSONObject {
    val agents = list("communityAgents").map { obj("agentId" to it.getString("agentId"), "displayName" to it.getString("displayName"), "description" to "${it.getString("category")} agent",
        "category" to it.getString("category"), "auditStatus" to "published", "createdAt" to iso(now() - 30 * DAY), "icon" to null) } +
        users.values.flatMap { u -> u.createdAgents.map { c -> c.getJSONObject("agent_detail").let { d -> obj("agentId" to c.getString("agent_id"), "displayName" to d.optString("name"),
            "description" to d.optString("description"), "category" to d.optString("category"), "auditStatus" to c.getString("audit_status"), "createdAt" to c.getString("created_at"), "icon" to d.opt("agent_image")) } } }
    val hour = now() / 3_600_000L * 3_600_000L
    val trades = list("communityAgents").flatMap { a ->
        (1..3).map { h ->
            val t = hour - h * 3_600_000L
            val id = a.getString("agentId")
            val buy = nav(id, t) > nav(id, t - 3_600_000L)
            val usdIn = round(a.getDouble("deposited") / 100 * (1 + h))
            obj("id" to "$id-$t", "agentId" to id, "agentDisplayName" to a.getString("displayName"), "side" to if (buy) "buy" else "sell",
                "tokenInSymbol" to if (buy) "USDT" else "BNB", "tokenOutSymbol" to if (buy) "BNB" else "USDT",
                "amountIn" to if (buy) money(usdIn) else round(usdIn / price("BNB", t), 6).toString(), "amountOut" to if (buy) round(usdIn / price("BNB", t), 6).toString() else money(usdIn),
                "price" to money(price("BNB", t)), "createdAt" to iso(t))
        }
    }.sortedByDescending { it.getString("createdAt") }
    return ok(obj("total" to agents.size, "agents" to agents, "realTrades" to trades, "virtualTrades" to trades.take(6)))
}

// ---- Trading-agent funding ----

private val ROUTES = mapOf("trade-agent" to "TradingAgent", "moss-trade-agent" to "MossTradingAgent", "official-trading-agent" to null, "custom-trade-agent" to null, "virtual-trade-agent" to null)

private fun Req.route(): Pair<String, String?> {
    val route = params["route"]!!
    if (route !in ROUTES) throw HttpError(404, "Not found: $path")
    return route to (ROUTES[route] ?: this["agentId"])
}

private fun Store.fund(u: User, agentId: String): Pair<Fund, Boolean> {
    val a = agent(agentId) ?: throw HttpError(404, "Agent not found")
    val key = a.getString("agent_id").lowercase()
    val isNew = key !in u.funds
    return u.funds.getOrPut(key) { Fund(a.getString("agent_id"), keyOf("deposit:${u.uid}:$key").address) } to isNew
}

fun Store.depositAddress(r: Req): JSONObject {
    val (_, agentId) = r.route()
    val (f, isNew) = fund(user(r), agentId ?: throw HttpError(400, "agentId is required"))
    return ok(obj("walletAddress" to f.address, "isNew" to isNew))
}

fun Store.portfolio(r: Req): JSONObject {
    val (route, agentId) = r.route()
    val u = if (route in setOf("trade-agent", "moss-trade-agent")) user(r) else userAt(r.need("address"))
    val f = u?.funds?.get(agent(agentId ?: r.need("agentId"))?.getString("agent_id")?.lowercase())
    val (value, principal, profit) = if (u != null && f != null) u.fundValue(this, f, route == "virtual-trade-agent") else Triple(0.0, 0.0, 0.0)
    return ok(obj("totalValueUsd" to money(value), "totalDepositedUsd" to money(principal), "profitUsd" to money(profit), "strategy" to (f?.strategy ?: "balanced"),
        "tokens" to listOf(obj("symbol" to "USDT", "balance" to money(value))), "strategyApy" to seed.getJSONObject("strategyApy")))
}

private fun Store.virtualBalance(u: User?) = round(seed.getDouble("virtualBalance") - (u?.funds?.values?.sumOf { it.virtualIn - it.virtualOut } ?: 0.0))

fun Store.virtualAccount(r: Req): JSONObject = ok(obj("balance" to virtualBalance(userAt(r.need("address")))))

private fun Fund.record(s: Store, type: String, amount: Double, virtual: Boolean, tx: String? = null) {
    events += obj("id" to (tx ?: s.nextId("ev")), "agentId" to agentId, "agentName" to s.agent(agentId)?.optString("name"), "type" to type,
        "title" to "${type.replaceFirstChar { it.uppercase() }} ${money(amount)} USDT", "timestamp" to iso(), "txHash" to tx, "amount" to money(amount),
        "symbol" to "USDT", "chain" to "bsc", "assetType" to if (virtual) "virtual" else "real", "isVirtual" to virtual)
}

private fun Req.amount() = need("amount").toDoubleOrNull()?.takeIf { it > 0 } ?: throw HttpError(400, "Enter a positive amount")

fun Store.deposit(r: Req): JSONObject {
    val (route, agentId) = r.route()
    val u = user(r)
    val (f, _) = fund(u, agentId ?: throw HttpError(400, "agentId is required"))
    if (route == "virtual-trade-agent") {
        val amount = r.amount()
        if (amount > virtualBalance(u)) throw HttpError(400, "Insufficient virtual balance")
        f.virtualIn += amount
        f.record(this, "deposit", amount, true)
    } else {
        val tx = r.need("txHash")
        if (tx in f.txs) throw HttpError(400, "This deposit is already recorded")
        if (!confirmed(chainBy("slug", "bsc")!!.getString("rpc"), tx)) throw HttpError(400, "The deposit transaction is not confirmed")
        f.txs += tx
        r["strategy"]?.let { f.strategy = it }
        val inflow = onChainIn(f)
        f.record(this, "deposit", inflow - f.counted, false, tx)
        f.counted = inflow
    }
    u.notify("agent", "Deposit received", "Your deposit to ${agent(f.agentId)?.optString("name")} is recorded.", agentId = f.agentId)
    return ok()
}

fun Store.withdraw(r: Req): JSONObject {
    val (route, agentId) = r.route()
    val u = user(r)
    val f = u.funds[agent(agentId ?: r.need("agentId"))?.getString("agent_id")?.lowercase()] ?: throw HttpError(404, "No funds with this agent")
    val virtual = route == "virtual-trade-agent"
    val amount = r.amount()
    if (amount > u.fundValue(this, f, virtual).second + 1e-9) throw HttpError(400, "Insufficient balance")
    if (virtual) f.virtualOut += amount else f.withdrawn += amount
    f.record(this, "withdraw", amount, virtual)
    u.notify("agent", "Withdrawal requested", "${money(amount)} USDT is on its way from ${agent(f.agentId)?.optString("name")}.", agentId = f.agentId)
    return ok()
}
