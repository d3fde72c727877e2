// Stand-in backend state for LocalServer: users, sessions and what the app's calls store, seeded from
// stubs/server/data/backend.json; balances are read from the stand-in chains (EvmLedger).
package com.dormevia.stub

import com.dormevia.stub.evm.EvmLedger
import java.math.BigDecimal
import java.math.BigInteger
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import kotlin.math.sin
import org.json.JSONObject
import org.web3j.crypto.Credentials
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Hash
import org.web3j.utils.Numeric

class Store(val ledger: EvmLedger) {
    val seed = JSONObject(Store::class.java.getResource("/backend.json")!!.readText())
    val identities = HashMap<String, Identity>()
    /** Identity key to the uid of the user it signs in to. */
    val links = HashMap<String, String>()
    val users = LinkedHashMap<String, User>()
    val customTokens = HashMap<String, String>()
    val idTokens = HashMap<String, Pair<String, Long>>()
    val refreshTokens = HashMap<String, String>()
    /** Email address to the last one-time code sent to it. */
    val mailbox = HashMap<String, String>()
    val otps = HashMap<String, Pair<String, Long>>()
    val nodes = seed.getJSONArray("nodes").objects()
    /** Address to the days its nodes were signed in. */
    val nodeDays = HashMap<String, MutableSet<LocalDate>>()
    val autoSignIn = HashSet<String>()
    /** Wallet address to its chat threads (thread id, agent id). */
    val threads = HashMap<String, MutableList<Pair<String, String>>>()
    val conversations = HashMap<String, JSONObject>()
    val intents = HashMap<String, JSONObject>()
    val avatars = HashMap<String, Raw>()
    val feedback = ArrayList<JSONObject>()
    val lockedSnapshots = sortedMapOf<LocalDate, Double>()
    val fluidSince = HashMap<String, Long>()
    val serverKey: Credentials = keyOf("dormevia stand-in backend")
    private var counter = 0

    fun nextId(prefix: String) = "$prefix${++counter}"
    fun newToken(prefix: String) = prefix + "_" + UUID.randomUUID().toString().replace("-", "")
    fun list(name: String) = seed.getJSONArray(name).objects()
}

fun keyOf(seed: String): Credentials = Credentials.create(ECKeyPair.create(Hash.sha3(seed.toByteArray())))

/** The backend's clock; a test may turn it back to let stakes and node sign-ins age. */
var clock: () -> Long = System::currentTimeMillis
fun now() = clock()
fun iso(ms: Long = now()): String = Instant.ofEpochMilli(ms).toString()
fun today(): LocalDate = Instant.ofEpochMilli(now()).atZone(ZoneOffset.UTC).toLocalDate()
fun dayStart(d: LocalDate) = d.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
/** The last [n] days, oldest first, ending today. */
fun lastDays(n: Int): List<LocalDate> = (n - 1 downTo 0).map { today().minusDays(it.toLong()) }
fun money(d: Double): String = BigDecimal(d).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
fun round(d: Double, places: Int = 2) = BigDecimal(d).setScale(places, java.math.RoundingMode.HALF_UP).toDouble()
const val DAY = 86_400_000L

fun isAddress(s: String?) = s != null && Regex("^0x[0-9a-fA-F]{40}$").matches(s)

/** Milliseconds of a period such as 1d, 7d, 30d, 1y, 24h, all (90 days). */
fun periodMs(p: String?): Long {
    val m = Regex("^(\\d+)([hdwmy])$").find(p.orEmpty().lowercase()) ?: return if (p == "all") 90 * DAY else DAY
    val n = m.groupValues[1].toLong()
    return n * when (m.groupValues[2]) { "h" -> 3_600_000L; "d" -> DAY; "w" -> 7 * DAY; "m" -> 30 * DAY; else -> 365 * DAY }
}

/** Price of [symbol] at [t]: the seed price moved by a smooth deterministic wave (unknown symbols start at 1.0). */
fun Store.price(symbol: String, t: Long = now()): Double {
    val s = seed.getJSONObject("prices").optJSONObject(symbol.uppercase())
    val base = s?.optDouble("price") ?: 1.0
    val vol = s?.optDouble("vol") ?: 0.15
    val h = symbol.hashCode()
    val x = t / 3_600_000.0
    return base * (1 + vol * (0.6 * sin(x / 29.0 + h % 7) + 0.3 * sin(x / 7.3 + h % 11) + 0.1 * sin(x / 1.7 + h % 13)))
}

fun Store.change(symbol: String, periodMs: Long, t: Long = now()) = price(symbol, t) / price(symbol, t - periodMs) - 1

// ---- The stand-in chains ----

fun Store.chains() = list("chains")
fun Store.chainById(id: Int) = chains().firstOrNull { it.getInt("chain_id") == id }
fun Store.chainBy(key: String, value: String) = chains().firstOrNull { it.optString(key).equals(value, true) }

fun Store.rpc(host: String, method: String, vararg params: Any?): Any? {
    val answer = JSONObject(ledger.handle(host, obj("jsonrpc" to "2.0", "id" to 1, "method" to method, "params" to params.toList()).toString()))
    answer.optJSONObject("error")?.let { throw HttpError(400, it.optString("message", "JSON-RPC error")) }
    return answer.opt("result")?.takeIf { it != JSONObject.NULL }
}

fun word(address: String) = Numeric.toHexStringNoPrefixZeroPadded(Numeric.toBigInt(address), 64)
fun word(n: BigInteger) = Numeric.toHexStringNoPrefixZeroPadded(n, 64)

/** A uint read from the ledger; a contract or method the ledger does not know reads as zero. */
fun Store.readUint(host: String, to: String, data: String): BigInteger = runCatching {
    val hex = (rpc(host, "eth_call", obj("to" to to, "data" to data), "latest") as? String).orEmpty()
    if (hex.length < 3) BigInteger.ZERO else Numeric.toBigInt(hex.take(66))
}.getOrDefault(BigInteger.ZERO)

fun Store.tokenBalance(host: String, token: String, owner: String) = readUint(host, token, "0x70a08231" + word(owner))
fun Store.nativeBalance(host: String, owner: String): BigInteger =
    runCatching { Numeric.toBigInt(rpc(host, "eth_getBalance", owner, "latest") as String) }.getOrDefault(BigInteger.ZERO)

fun units(raw: BigInteger, decimals: Int) = BigDecimal(raw).movePointLeft(decimals).toDouble()

/** A receipt with status 0x1 on [host]. */
fun Store.confirmed(host: String, txHash: String) =
    runCatching { (rpc(host, "eth_getTransactionReceipt", txHash) as? JSONObject)?.optString("status") == "0x1" }.getOrDefault(false)

class Holding(val chain: JSONObject, val symbol: String, val name: String, val amount: Double)

/** What [address] holds on every chain: the native coin and the chain's listed tokens. */
fun Store.holdings(address: String): List<Holding> = chains().flatMap { c ->
    val host = c.getString("rpc")
    listOf(Holding(c, c.getString("native_token"), c.getString("native_token"), units(nativeBalance(host, address), 18))) +
        c.getJSONArray("tokens").objects().map { t ->
            Holding(c, t.getString("symbol"), t.getString("name"), units(tokenBalance(host, t.getString("address"), address), t.getInt("decimals")))
        }
}

fun Store.usd(h: Holding, t: Long = now()) = h.amount * price(h.symbol, t)
