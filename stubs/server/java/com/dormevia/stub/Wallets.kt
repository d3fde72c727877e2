// Stand-in for the wallet data services: scores, PnL, DeFi assets, token lists and prices, the custodial
// wallet transfer with email OTP, USDT investments, and the third-party price APIs (Binance klines, Fluid
// earnings, the fear-and-greed index). Amounts come from the stand-in chains, prices from Store.price.
package com.dormevia.stub

import java.math.BigDecimal
import java.math.BigInteger
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

private fun Store.addresses(r: Req): List<String> {
    val a = r.params["address"] ?: r["address"]
    val u = optUser(r) ?: userAt(a)
    return listOfNotNull(a) + (u?.let { listOf(it.address, it.managed) + it.watched } ?: emptyList())
}

private fun trend(days: Int, value: (Long) -> Double, key: String = "percentage") =
    lastDays(days).map { obj("date" to it.toString(), key to round(value(dayStart(it) + DAY - 1))) }

// ---- Scores ----

fun Store.userScore(r: Req): JSONObject {
    val u = optUser(r)
    val hs = addresses(r).distinct().flatMap(::holdings)
    val worth = hs.sumOf { usd(it) }
    val pnl = hs.sumOf { usd(it) - usd(it, now() - 30 * DAY) }
    val age = u?.let { ((now() - it.created) / DAY).toInt() } ?: 0
    val score = min(1000.0, 300 + 60.0 * (u?.social?.size ?: 0) + 80 * ln(1 + worth) + 5.0 * (u?.signInDays?.size ?: 0))
    return ok(obj("total_score" to score.roundToInt(), "rank" to max(1, ((1000 - score) * 37).roundToInt()),
        "details" to obj("assets" to obj("age" to age, "top_percentage" to round(max(1.0, 100 - score / 10))),
            "financial" to obj("net_worth" to round(worth), "total_pnl" to round(pnl), "pnl_percentage" to round(if (worth - pnl > 0) pnl / (worth - pnl) * 100 else 0.0)))))
}

private fun socialPercents(u: User?): Triple<Double, Double, Double> {
    val linked = u?.social?.size ?: 0
    return Triple(20.0 * linked, if (u?.social?.containsKey("twitter") == true) 100.0 else 0.0, if (u?.social?.containsKey("discord") == true) 100.0 else 0.0)
}

fun Store.socialScore(r: Req): JSONObject {
    val u = optUser(r)
    val (social, x, discord) = socialPercents(u)
    return ok(obj("percentages" to obj("social" to social, "x" to x, "discord" to discord),
        // The X engagement tasks stay open: no X activity reaches this stand-in.
        "dailyTasks" to obj("xTasks" to listOf(obj("task" to "Raise your social score: link your X account", "completed" to (x > 0))) +
            listOf("Browse posts on X", "Retweet or like a post on X", "Comment on a post in more than 10 words").map { obj("task" to it, "completed" to false) },
            "discordLevel" to obj("level" to if (discord > 0) 1 else 0)),
        "weeklyTrends" to obj("social" to trend(7, { social }), "x" to trend(7, { x }), "discord" to trend(7, { discord }))))
}

fun Store.socialScoreSummary(r: Req): JSONObject {
    val u = user(r)
    return ok(obj("social_percent" to socialPercents(u).first, "activity_percent" to activity(u.address).first, "risk_score" to risk(u.address)))
}

/** Activity of [address]: its transaction count over the chains, as a percentage and the count. */
private fun Store.activity(address: String): Pair<Double, Int> {
    val txs = chains().sumOf { c -> runCatching { Numeric.toBigInt(rpc(c.getString("rpc"), "eth_getTransactionCount", address, "latest") as String).toInt() }.getOrDefault(0) }
    return min(100.0, txs * 5.0) to txs
}

/** Risk 0..100: the share of the wallet not held in stablecoins. */
private fun Store.risk(address: String): Double {
    val hs = holdings(address)
    val total = hs.sumOf { usd(it) }
    return if (total <= 0) 0.0 else round(100 * hs.filter { it.symbol !in setOf("USDT", "USDC") }.sumOf { usd(it) } / total)
}

fun Store.activityScore(r: Req): JSONObject {
    val a = r.need("address")
    val (pct, txs) = activity(a)
    val hs = holdings(a)
    val defi = defiValue(a)
    val age = userAt(a)?.let { min(100.0, (now() - it.created) / DAY * 1.0) } ?: 0.0
    return ok(obj("activity_percent" to pct, "averagePercentages" to obj("activityAvgPct" to pct, "totalTransactionsAvgPct" to pct, "contractInteractionsAvgPct" to pct,
        "ageAvgPct" to age, "ensHolderAvgPct" to 0, "defiRatioAvgPct" to round(if (defi + hs.sumOf { usd(it) } > 0) 100 * defi / (defi + hs.sumOf { usd(it) }) else 0.0)),
        "dailyTasks" to listOf(obj("task" to "Make an on-chain transaction", "completed" to (txs > 0)), obj("task" to "Hold a DeFi position", "completed" to (defi > 0))),
        "weeklyTrends" to obj("totalScore" to trend(7, { pct }), "transactionCount" to trend(7, { pct }), "contractInteractions" to trend(7, { pct }))))
}

fun Store.riskScore(r: Req): JSONObject {
    val a = r.need("address")
    val risk = risk(a)
    val hs = holdings(a)
    val total = hs.sumOf { usd(it) }
    val position = if (total > 0) round(100 * hs.maxOf { usd(it) } / total) else 0.0
    val frequency = activity(a).first
    val blueChips = list("tokens").filter { it.getString("category") == "blueChips" }.map { it.getString("symbol") }.let { b -> hs.filter { it.symbol in b }.sumOf { usd(it) } }
    val pnl = { t: Long -> if (total > 0) min(100.0, abs(hs.sumOf { usd(it, t) - usd(it, t - DAY) }) / total * 1000) else 0.0 }
    return ok(obj("risk_score" to risk, "averageScores" to obj("risk" to risk, "position" to position, "tradingFrequency" to frequency, "pnl" to round(pnl(now()))),
        "dailyTasks" to listOf(obj("task" to "Diversify with blue-chip holdings", "completed" to (total > 0 && blueChips / total >= 0.5)),
            obj("task" to "Reduce trading frequency", "completed" to (frequency <= 50))),
        "weeklyTrends" to obj("risk" to trend(7, { risk }, "score"), "position" to trend(7, { position }, "score"),
            "tradingFrequency" to trend(7, { frequency }, "score"), "pnl" to trend(7, pnl, "score"))))
}

// ---- Portfolio ----

fun Store.walletPnl(r: Req): JSONObject {
    val period = periodMs(r["period"])
    val hs = holdings(r.need("address")).filter { it.amount > 0 }
    val categoryOf = list("tokens").associate { it.getString("symbol") to it.getString("category") }
    fun group(name: String) = hs.filter { (if (it.symbol in setOf("USDT", "USDC")) "stablecoins" else categoryOf[it.symbol] ?: "other") == name }
    fun pnl(h: Holding) = usd(h) - usd(h, now() - period)
    val categories = listOf("blueChips", "midCaps", "stablecoins", "other").associateWith { name ->
        val g = group(name)
        val start = g.sumOf { usd(it, now() - period) }
        obj("pnl" to round(g.sumOf(::pnl)), "pnl_percentage" to round(if (start > 0) g.sumOf(::pnl) / start * 100 else 0.0),
            "tokens" to g.map { obj("symbol" to it.symbol, "name" to it.name, "total_balance" to round(it.amount, 6), "price_today" to round(price(it.symbol), 6), "pnl" to round(pnl(it))) })
    }
    val start = hs.sumOf { usd(it, now() - period) }
    return ok(obj("total_assets" to round(hs.sumOf { usd(it) }), "total_pnl" to round(hs.sumOf(::pnl)),
        "pnl_percentage" to round(if (start > 0) hs.sumOf(::pnl) / start * 100 else 0.0), "categories" to categories))
}

fun Store.rewardSnapshots(r: Req): JSONObject {
    val a = r.need("address")
    val u = userAt(a)
    return ok(lastDays(7).map { d ->
        obj("date" to d.toString(), "node_reward" to round(nodeRewardOn(a, d).first), "stake_reward" to round(u?.let { stakeRewardOn(it, d) } ?: 0.0), "airdrop_reward" to 0)
    })
}

fun Store.trendingTokens(r: Req): JSONObject {
    val page = max(1, r["page"]?.toIntOrNull() ?: 1)
    val limit = r["limit"]?.toIntOrNull() ?: 10
    val rows = list("tokens").map { t ->
        val s = t.getString("symbol")
        obj("symbol" to s, "name" to t.getString("name"), "current_price" to round(price(s), 6), "price_change_24h" to round(change(s, DAY) * 100),
            "market_cap" to money(price(s) * t.getDouble("supply")), "token_address" to t.optString("token_address").ifBlank { null }, "token_img" to null)
    }.let { rows -> if (r["sort_by"] == "current_price") rows.sortedByDescending { it.getDouble("current_price") } else rows }
    return ok(obj("data" to rows.drop((page - 1) * limit).take(limit), "page" to page, "limit" to limit, "total" to rows.size))
}

private fun Store.defiValue(address: String) = list("defiPositions").sumOf { p ->
    val host = chainBy("slug", p.getString("chain"))!!.getString("rpc")
    units(tokenBalance(host, p.getString("contract"), address), p.getInt("decimals")) * price(p.getString("symbol"))
}

fun Store.defiAssets(r: Req): JSONObject {
    val a = r.need("address")
    user(r)
    val token = holdings(a).sumOf { usd(it) }
    val defi = defiValue(a)
    val total = token + defi
    fun pct(v: Double) = round(if (total > 0) v / total * 100 else 0.0)
    return ok(obj("walletAllocation" to obj("token" to obj("value" to round(token), "percentage" to pct(token)), "defi" to obj("value" to round(defi), "percentage" to pct(defi))),
        "totalTokenValue" to round(token), "totalDefiValue" to round(defi), "totalWalletValue" to round(total)))
}

fun Store.tokenPrices(r: Req): JSONObject {
    val token = list("tokens").firstOrNull { it.optString("token_address").equals(r.params["token"], true) } ?: throw HttpError(404, "Unknown token")
    val s = token.getString("symbol")
    val step = when (r["interval"]) { "15min" -> 900_000L; "1day" -> DAY; else -> 3_600_000L }
    val end = now() / step * step
    return ok(obj("current_price" to price(s).toBigDecimal().toPlainString(), "last_day_change" to money(change(s, DAY) * 100),
        "prices" to (23 downTo 0).map { obj("close_price" to price(s, end - it * step).toBigDecimal().toPlainString(), "price_time" to iso(end - it * step)) }))
}

fun Store.nativeBalances(r: Req): JSONObject {
    val wallet = r.need("wallet")
    val rows = chains().map { c -> obj("platformId" to c.getString("platformId"), "balanceUsd" to round(units(nativeBalance(c.getString("rpc"), wallet), 18) * price(c.getString("native_token")))) }
    return ok(obj(wallet to obj("data" to rows)))
}

fun Store.erc20Balances(r: Req): JSONObject {
    val address = r.need("address")
    val c = chainBy("platformId", r.need("platformId"))
    val usd = c?.getJSONArray("tokens")?.objects()?.sumOf { t -> units(tokenBalance(c.getString("rpc"), t.getString("address"), address), t.getInt("decimals")) * price(t.getString("symbol")) } ?: 0.0
    return ok(obj(address to obj("data" to listOf(obj("platformId" to r.need("platformId"), "balanceUsd" to round(usd))))))
}

// ---- Custodial wallet transfer: the user's managed wallet, signed here, sent to the stand-in chain ----

fun Store.transferChains() = obj("chains" to chains().map { obj("chain_id" to it.getInt("chain_id"), "name" to it.getString("name"), "native_token" to it.getString("native_token"), "explorer" to it.getString("explorer")) })

private fun Store.transferChain(r: Req) = r["chain_id"]?.toIntOrNull()?.let(::chainById) ?: throw HttpError(400, "Unsupported chain")

private fun tokenOf(c: JSONObject, address: String?) =
    address?.let { a -> c.getJSONArray("tokens").objects().firstOrNull { it.getString("address").equals(a, true) } ?: throw HttpError(400, "Unsupported token") }

/** Balances of the managed wallet on a chain, in token units as the app's Max button and balance check read them. */
fun Store.transferBalances(r: Req): JSONObject {
    val u = user(r)
    val c = transferChain(r)
    val host = c.getString("rpc")
    // One balance entry, its amount read once.
    fun entry(address: String?, symbol: String, name: String, decimals: Int, raw: BigInteger): JSONObject {
        val amount = units(raw, decimals)
        val text = amount.toBigDecimal().toPlainString()
        return obj("token_address" to address, "token_symbol" to symbol, "token_name" to name, "decimals" to decimals,
            "balance" to text, "balance_formatted" to text, "usd_value" to money(amount * price(symbol)))
    }
    val native = c.getString("native_token")
    return obj("balances" to listOf(entry(null, native, native, 18, nativeBalance(host, u.managed))) + c.getJSONArray("tokens").objects().map { t ->
        entry(t.getString("address"), t.getString("symbol"), t.getString("name"), t.getInt("decimals"), tokenBalance(host, t.getString("address"), u.managed))
    })
}

private fun Store.gasPrice(host: String): BigInteger = runCatching { Numeric.toBigInt(rpc(host, "eth_gasPrice") as String) }.getOrDefault(BigInteger.valueOf(1_000_000_000))

fun Store.estimateGas(r: Req): JSONObject {
    user(r)
    val c = transferChain(r)
    val limit = if (tokenOf(c, r["token_address"]) == null) 21_000 else 65_000
    val gp = gasPrice(c.getString("rpc"))
    val fee = units(gp * BigInteger.valueOf(limit.toLong()), 18)
    return obj("gas_limit" to limit, "gas_price" to gp.toString(), "gas_price_gwei" to units(gp, 9).toBigDecimal().toPlainString(),
        "estimated_fee_eth" to fee.toBigDecimal().toPlainString(), "estimated_fee_usd" to money(fee * price(c.getString("native_token"))))
}

fun Store.initiateTransfer(r: Req): JSONObject {
    val u = user(r)
    val c = transferChain(r)
    val to = r.need("to_address")
    if (!isAddress(to)) throw HttpError(400, "Enter a valid recipient address")
    val amount = r.need("amount").toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: throw HttpError(400, "Enter a positive amount")
    tokenOf(c, r["token_address"])
    val email = u.email ?: throw HttpError(400, "Add an email to your account to verify transfers")
    val fee = estimateGas(r)
    val id = newToken("tx")
    u.transfers[id] = JSONObject(r.json.toString()).put("expires", now() + 600_000)
    sendCode(email, "transfer:$id")
    return obj("transfer_session_id" to id, "expires_at" to iso(now() + 600_000), "estimated_gas_fee" to fee["estimated_fee_eth"],
        "total_amount" to amount.toPlainString(), "message" to "A verification code was sent to ${email.take(2)}***@${email.substringAfter('@')}")
}

fun Store.executeTransfer(r: Req): JSONObject {
    val u = user(r)
    val id = r.need("transfer_session_id")
    val t = u.transfers[id]?.takeIf { it.getLong("expires") > now() } ?: throw HttpError(404, "Transfer session not found or expired")
    if (!checkCode(u.email.orEmpty(), "transfer:$id", r["otp_code"])) throw HttpError(400, "Invalid verification code")
    u.transfers.remove(id)
    val c = chainById(t.getInt("chain_id"))!!
    val host = c.getString("rpc")
    val token = tokenOf(c, t.optString("token_address").ifBlank { null })
    val raw = BigDecimal(t.getString("amount")).movePointRight(token?.getInt("decimals") ?: 18).toBigInteger()
    val gas = BigInteger.valueOf(if (token == null) 21_000 else 65_000)
    val gp = gasPrice(host)
    val native = nativeBalance(host, u.managed)
    val enough = if (token == null) native >= raw + gas * gp else tokenBalance(host, token.getString("address"), u.managed) >= raw && native >= gas * gp
    if (!enough) throw HttpError(400, "Insufficient balance", obj("success" to false, "message" to "Insufficient balance"))
    val nonce = Numeric.toBigInt(rpc(host, "eth_getTransactionCount", u.managed, "pending") as String)
    val tx = if (token == null) RawTransaction.createEtherTransaction(nonce, gp, gas, t.getString("to_address"), raw)
    else RawTransaction.createTransaction(nonce, gp, gas, token.getString("address"), "0xa9059cbb" + word(t.getString("to_address")) + word(raw))
    val hash = rpc(host, "eth_sendRawTransaction", Numeric.toHexString(TransactionEncoder.signMessage(tx, c.getLong("chain_id"), u.managedKey))) as String
    u.notify("account", "Transfer sent", "${t.getString("amount")} ${token?.getString("symbol") ?: c.getString("native_token")} sent to ${t.getString("to_address")}.")
    return obj("success" to true, "tx_hash" to hash, "transfer_id" to id, "message" to "Transfer submitted")
}

// ---- USDT investments: the position is the investment manager's balanceOf(user) on each chain ----

private fun Store.investment(address: String, slug: String, u: User?): JSONObject? {
    val c = chainBy("slug", slug) ?: throw HttpError(400, "Unsupported chain")
    val manager = seed.getJSONObject("investmentManagers").getString(slug)
    val usdt = c.getJSONArray("tokens").objects().first { it.getString("symbol") == "USDT" }
    val principal = units(tokenBalance(c.getString("rpc"), manager, address), usdt.getInt("decimals")) - (u?.investmentClaims?.get(slug) ?: 0.0)
    if (principal <= 0.000001) return null
    return obj("investmentId" to chains().indexOf(c) + 1, "investChain" to slug, "relayChain" to slug, "principal" to money(principal), "status" to "active", "canClaim" to true,
        "protocol" to obj("name" to "USDT Yield Vault", "chain" to slug, "contractAddress" to manager), "apy" to seed.getString("investmentApy"), "profit" to "0.00", "totalAmount" to money(principal))
}

fun Store.investmentRecords(r: Req): JSONObject {
    val a = r.need("address")
    val inv = listOfNotNull(investment(a, r.need("chain"), userAt(a))).filter { r["status"] == null || it.getString("status") == r["status"] }
    return obj("status" to "success", "data" to obj("data" to obj("success" to true, "data" to obj("totalInvestments" to inv.size,
        "totalPrincipal" to money(inv.sumOf { it.getString("principal").toDouble() }), "totalProfit" to "0.00", "investments" to inv))))
}

fun Store.investmentClaim(r: Req): JSONObject {
    val u = user(r)
    val slug = r.need("chain")
    val inv = investment(u.address, slug, u)?.takeIf { it.getInt("investmentId").toString() == r["investment_id"] } ?: throw HttpError(404, "Investment not found")
    u.investmentClaims[slug] = (u.investmentClaims[slug] ?: 0.0) + inv.getString("totalAmount").toDouble()
    u.notify("account", "USDT claimed", "${inv.getString("totalAmount")} USDT claimed on $slug.")
    return obj("status" to "success", "success" to true, "message" to "Claimed", "data" to obj("totalAmount" to inv.getString("totalAmount")))
}

fun Store.ethStakingSync(r: Req): JSONObject {
    val u = user(r)
    listOf("action", "amount", "protocol", "tokenSymbol", "txHash", "userAddress").forEach { r.need(it) }
    u.ethStakes += JSONObject(r.json.toString()).put("synced_at", iso())
    u.notify("agent", "ETH staked", "${r["amount"]} ETH staked with ${r["protocol"]} (${r["tokenSymbol"]}).", agentId = "LiquidStakingOptimizerAgent")
    return ok()
}

// ---- Third-party price and DeFi data ----

private val INTERVALS = mapOf("m" to 60_000L, "h" to 3_600_000L, "d" to DAY, "w" to 7 * DAY, "M" to 30 * DAY)

private fun intervalMs(s: String?): Long {
    // Any count with any of these units is accepted, so "7m" gives 7 × 60,000 ms and "2w" gives 14
    // days. Binance accepts only its fixed list of intervals. "M" is taken as 30 days here, while
    // Binance month candles follow calendar months.
    val m = Regex("^(\\d+)([mhdwM])$").find(s.orEmpty()) ?: throw HttpError(400, "Invalid interval", obj("code" to -1120, "msg" to "Invalid interval."))
    return m.groupValues[1].toLong() * INTERVALS.getValue(m.groupValues[2])
}

/** [limit] candles of [symbol] ending with the current one: open, high, low, close and a volume. */
private fun Store.candles(symbol: String, interval: String?, limit: Int): List<List<Any>> {
    val step = intervalMs(interval)
    val last = now() / step * step
    return (limit - 1 downTo 0).map { i ->
        val t = last - i * step
        val points = (0..4).map { price(symbol, t + it * step / 4) }
        val volume = 1_000_000 / price(symbol, t) * (1 + abs(points.last() - points.first()) / points.first() * 50)
        listOf(t, points.first(), points.max(), points.min(), points.last(), volume, t + step - 1)
    }
}

private fun num(d: Any) = (d as? Double)?.toBigDecimal()?.round(java.math.MathContext(10))?.toPlainString() ?: d.toString()

fun Store.klines(r: Req): JSONArray {
    // The USDT suffix is stripped and the rest is looked up in the seed prices, so a bare "BTC" is
    // accepted as well as "BTCUSDT". Binance accepts only the full pair name.
    val symbol = r.need("symbol").removeSuffix("USDT")
    if (seed.getJSONObject("prices").optJSONObject(symbol) == null) throw HttpError(400, "Invalid symbol", obj("code" to -1121, "msg" to "Invalid symbol."))
    val rows = candles(symbol, r.need("interval"), min(1000, r["limit"]?.toIntOrNull() ?: 500))
    // Each row follows Binance's 12-field layout, but the trade count is always 100 and the taker
    // buy volumes are always "0". Binance reports real figures there. The quote volume is this
    // row's volume times its close price.
    return arr(rows.map { c -> listOf(c[0], num(c[1]), num(c[2]), num(c[3]), num(c[4]), num(c[5]), c[6], num((c[5] as Double) * (c[4] as Double)), 100, "0", "0", "0") })
}

fun Store.alphaKlines(r: Req): JSONObject {
    val token = list("tokens").firstOrNull { it.optString("token_address").equals(r["tokenAddress"], true) }
        ?: return obj("code" to "000002", "message" to "token not found", "data" to null, "success" to false)
    val rows = candles(token.getString("symbol"), r.need("interval"), min(1500, r["limit"]?.toIntOrNull() ?: 500))
    return obj("code" to "000000", "message" to null, "success" to true, "data" to obj("klineInfos" to rows.map { c -> c.map(::num) }))
}

fun Store.fluidEarnings(r: Req): JSONObject {
    val c = r.params["chainId"]?.toIntOrNull()?.let(::chainById) ?: throw HttpError(404, "Unsupported chain")
    val key = "${c.getInt("chain_id")}:${r.params["address"]!!.lowercase()}:${r.params["vault"]!!.lowercase()}"
    val assets = tokenBalance(c.getString("rpc"), r.params["vault"]!!, r.params["address"]!!)
    val since = if (assets.signum() > 0) fluidSince.getOrPut(key) { now() } else { fluidSince.remove(key); now() }
    val earnings = BigDecimal(assets).multiply(BigDecimal(seed.getDouble("fluidApr") * (now() - since) / (365.0 * DAY))).toBigInteger()
    return obj("totalAssets" to assets.toString(), "earnings" to earnings.toString())
}

/** The index from BTC's 7-day move: 50 at no change, towards 0 or 100 on a fall or rise. */
fun Store.fearGreed(r: Req): JSONObject {
    // A limit of 0 or below gives 365 days here, while alternative.me returns its whole history
    // for limit 0. Each value is derived from the seed BTC price wave, not from the published
    // index.
    val limit = r["limit"]?.toIntOrNull()?.let { if (it <= 0) 365 else min(it, 3650) } ?: 1
    val data = (0 until limit).map { i ->
        val t = dayStart(today().minusDays(i.toLong()))
        val v = (100 / (1 + exp(-change("BTC", 7 * DAY, t) * 25))).roundToInt()
        val label = when { v < 25 -> "Extreme Fear"; v < 47 -> "Fear"; v < 55 -> "Neutral"; v < 76 -> "Greed"; else -> "Extreme Greed" }
        obj("value" to v.toString(), "value_classification" to label, "timestamp" to (t / 1000).toString()).apply {
            if (i == 0) put("time_until_update", ((t + DAY - now()) / 1000).toString())
        }
    }
    return obj("name" to "Fear and Greed Index", "data" to data, "metadata" to obj("error" to null))
}
