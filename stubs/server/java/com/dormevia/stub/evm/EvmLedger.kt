// Stand-in for the EVM JSON-RPC nodes behind EVMRPCConfig (chains 1, 56, 42161, 10, 8453): an in-memory ledger per
// chain, seeded from ledger.json, that answers eth_call by contract and selector and applies signed transactions.
package com.dormevia.stub.evm

import java.math.BigDecimal
import java.math.BigInteger
import java.math.BigInteger.ONE
import java.math.BigInteger.ZERO
import java.math.RoundingMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.web3j.crypto.Hash
import org.web3j.crypto.SignedRawTransaction
import org.web3j.crypto.TransactionDecoder
import org.web3j.utils.Numeric

/**
 * Answers JSON-RPC bodies (single or batch) for the chain named by the request's host. Balances, allowances,
 * nonces and the app's contracts (staking, BLUP, vaults, payments, swaps) live in memory; a transaction the ledger
 * refuses (balance, allowance, lock) is mined with status 0 and changes nothing but nonce and gas.
 */
class EvmLedger(seed: JSONObject = JSONObject(EvmLedger::class.java.getResource("/ledger.json")!!.readText())) {
    /** Block time in seconds. */
    var now: () -> Long = { System.currentTimeMillis() / 1000 }

    /** A token's market price in USD by symbol, when the backend quotes one; the token shop trades at it. */
    var priceUsd: (String) -> Double? = { null }

    private val wallets = seed.getJSONObject("wallets")
    private val hosts = seed.getJSONObject("hosts")
    private val chains = seed.getJSONObject("chains").let { c -> c.keyList().associate { it.toLong() to Chain(it.toLong(), c.getJSONObject(it)) } }

    @Synchronized
    fun handle(host: String, body: String): String {
        val chain = chains[hosts.optLong(host.substringBefore(':').lowercase())]
        val json = body.trim()
        return try {
            // An empty batch array gets back an empty array here, whereas the JSON-RPC 2.0
            // specification answers an empty batch with a single Invalid Request error.
            if (json.startsWith("[")) JSONArray(json).let { a -> JSONArray((0 until a.length()).map { answer(chain, host, a.getJSONObject(it)) }) }.toString()
            else answer(chain, host, JSONObject(json)).toString()
        } catch (e: JSONException) {
            JSONObject().put("jsonrpc", "2.0").put("id", JSONObject.NULL).put("error", JSONObject().put("code", -32700).put("message", "Parse error: ${e.message}")).toString()
        }
    }

    /** Token (or vault share, or deposit) balance as the ledger holds it now. */
    @Synchronized
    fun balanceOf(chainId: Long, token: String, owner: String): BigInteger = chains.getValue(chainId).num("bal:${norm(token)}:${norm(owner)}")

    /** Symbol (the ledger's name) and decimals of the token contract at [address] on this chain, or null where there is none. */
    @Synchronized
    fun token(chainId: Long, address: String): Pair<String, Int>? =
        chains[chainId]?.contracts?.get(norm(address))?.takeIf { it.getString("kind") == "token" }?.let { it.getString("name") to it.optInt("decimals", 18) }

    /** Address that paid the subscription intent on this chain, or null while unpaid. */
    @Synchronized
    fun payerOf(chainId: Long, intentId: String): String? = chains.getValue(chainId).s["intent:$intentId"] as String?

    private fun answer(chain: Chain?, host: String, req: JSONObject): JSONObject {
        val out = JSONObject().put("jsonrpc", "2.0").put("id", req.opt("id"))
        return try {
            chain ?: throw RpcError(-32601, "No chain at host $host")
            out.put("result", chain.rpc(req.getString("method"), req.optJSONArray("params") ?: JSONArray()) ?: JSONObject.NULL)
        } catch (e: Exception) {
            out.put("error", JSONObject().put("code", (e as? RpcError)?.code ?: -32602).put("message", e.message ?: e.toString()))
        }
    }

    private fun JSONObject.keyList(): List<String> = keys().asSequence().toList()

    private class RpcError(val code: Int, message: String) : Exception(message)
    private class Revert(message: String) : Exception(message)

    private data class Plan(val minLockDays: Long, val active: Boolean, val epochs: List<Pair<Long, Long>>) {
        fun aprAt(t: Long) = (epochs.lastOrNull { it.first <= t } ?: epochs.first()).second
    }

    private data class Position(
        val id: Int, val owner: String, val plan: Int, val principal: BigInteger, val start: Long, val unlock: Long,
        val aprBps: Long, val claimed: BigInteger = ZERO, val closedAt: Long? = null,
    ) {
        fun earned(t: Long): BigInteger = accrue(principal, aprBps, start, minOf(t, closedAt ?: t))
    }

    private data class Stake(val amount: BigInteger, val start: Long, val settled: BigInteger, val since: Long)

    private data class Reward(val claimable: BigInteger, val total: BigInteger, val claimed: Boolean, val banned: Boolean)

    /** Calldata of one call: sender, contract, value and the ABI words after the selector. */
    private class Call(val from: String, val to: String, val value: BigInteger, val data: ByteArray) {
        val selector: String get() = Numeric.toHexString(data.copyOf(4))
        fun word(i: Int) = BigInteger(1, data.copyOfRange(4 + 32 * i, 36 + 32 * i))
        fun addr(i: Int) = "0x" + word(i).toString(16).padStart(40, '0').takeLast(40)
        fun array(i: Int): List<BigInteger> = (word(i).toInt() / 32).let { at -> (1..word(at).toInt()).map { word(at + it) } }
        fun string(i: Int): String = word(i).toInt().let { at -> String(data, 4 + at + 32, word(at / 32).toInt()) }
    }

    private inner class Chain(val id: Long, cfg: JSONObject) {
        /**
         * The gas price is fixed per chain by the seed and never moves, unlike a live node, where
         * eth_gasPrice follows recent blocks.
         */
        val gasPrice = BigInteger(cfg.getString("gasPrice"))
        val contracts = cfg.getJSONObject("contracts").let { c -> c.keyList().associate { norm(it) to c.getJSONObject(it) } }
        val names = contracts.entries.associate { (a, c) -> c.getString("name") to a }
        val plans = contracts.filterValues { it.has("plans") }.mapValues { (_, c) ->
            c.getJSONArray("plans").let { a ->
                (0 until a.length()).map { a.getJSONObject(it) }.map { p ->
                    val e = p.getJSONArray("epochs")
                    Plan(p.getLong("minLockDays"), p.getBoolean("active"), (0 until e.length()).map { e.getJSONArray(it) }.map { daysAgo(it.getLong(0)) to it.getLong(1) })
                }
            }
        }
        val s = HashMap<String, Any>()
        private val journal = ArrayList<Pair<String, Any?>>()
        private val nonces = HashMap<String, BigInteger>()
        private val receipts = HashMap<String, JSONObject>()
        private var block = 1L

        init {
            val balances = cfg.getJSONObject("balances")
            balances.keyList().forEach { holder ->
                val held = balances.getJSONObject(holder)
                held.keyList().forEach { token ->
                    val decimals = if (token == NATIVE) 18 else contracts.getValue(address(token)).optInt("decimals", 18)
                    s["bal:${if (token == NATIVE) NATIVE else address(token)}:${address(holder)}"] =
                        BigDecimal(held.getString(token)).movePointRight(decimals).toBigIntegerExact()
                }
            }
            contracts.forEach { (a, c) ->
                c.optJSONObject("rewards")?.let { r ->
                    r.keyList().forEach { u ->
                        val x = r.getJSONObject(u)
                        s["reward:${address(u)}"] = Reward(ether(x.getString("claimable")), ether(x.getString("total")), x.getBoolean("claimed"), x.getBoolean("banned"))
                    }
                }
                c.optJSONArray("positions")?.let { p ->
                    (0 until p.length()).map { p.getJSONObject(it) }.forEach {
                        val plan = plans.getValue(a)[it.getInt("plan")]
                        val start = daysAgo(it.getLong("startDaysAgo"))
                        open(address(it.getString("owner")), it.getInt("plan"), ether(it.getString("amount")), start, plan)
                    }
                }
            }
            journal.clear()
        }

        fun address(nameOrAddress: String) = if (nameOrAddress.startsWith("0x")) norm(nameOrAddress)
            else names[nameOrAddress] ?: norm(wallets.getString(nameOrAddress))

        fun rpc(method: String, p: JSONArray): Any? = when (method) {
            "eth_call" -> p.getJSONObject(0).let { c ->
                val call = Call(norm(c.optString("from", ZERO_ADDRESS)), norm(c.getString("to")), ZERO, bytes(c.optString("data", c.optString("input"))))
                // Any block tag in the second parameter is ignored, so eth_call always reads the
                // current ledger state, whereas a real node evaluates the call at the requested
                // block.
                val sig = signature(call)
                val mark = journal.size
                try {
                    "0x" + execute(call, sig)
                } catch (e: Exception) {
                    throw RpcError(3, "execution reverted: ${e.message}")
                } finally {
                    rollback(mark)
                }
            }
            "eth_getBalance" -> quantity(num("bal:$NATIVE:${norm(p.getString(0))}"))
            "eth_getTransactionCount" -> quantity(nonces[norm(p.getString(0))] ?: ZERO)
            "eth_gasPrice" -> quantity(gasPrice)
            "eth_estimateGas" -> p.getJSONObject(0).let { c ->
                val call = Call(norm(c.optString("from", ZERO_ADDRESS)), norm(c.getString("to")), ZERO, bytes(c.optString("data", c.optString("input"))))
                // The call is never executed, so a call that would revert still gets an estimate:
                // intrinsic gas plus a flat 50 000 for a contract. A real node's eth_estimateGas
                // runs the call and reports an error when it reverts.
                if (call.data.isNotEmpty()) signature(call)
                quantity(gas(call))
            }
            "eth_sendRawTransaction" -> send(p.getString(0))
            "eth_getTransactionReceipt" -> receipts[p.getString(0).lowercase()]
            else -> throw RpcError(-32601, "Method $method not found")
        }

        private fun send(rawHex: String): String {
            val tx = runCatching { TransactionDecoder.decode(rawHex) as SignedRawTransaction }
                .getOrElse { throw RpcError(-32602, "Invalid transaction: ${it.message}") }
            val from = runCatching { norm(tx.from) }.getOrElse { throw RpcError(-32000, "invalid sender") }
            if (tx.chainId == null) throw RpcError(-32000, "only replay-protected (EIP-155) transactions allowed")
            if (tx.chainId != id) throw RpcError(-32000, "invalid chain id ${tx.chainId} for chain $id")
            val nonce = nonces[from] ?: ZERO
            // A nonce above the next one is refused outright. A real node such as geth accepts it
            // into its queue and holds it until the gap is filled.
            if (tx.nonce != nonce) throw RpcError(-32000, "nonce too ${if (tx.nonce < nonce) "low" else "high"}: next nonce $nonce")
            // A transaction with no recipient is refused, whereas a real chain deploys a contract
            // from it.
            val call = Call(from, norm(tx.to ?: throw RpcError(-32000, "contract creation is not supported")), tx.value, bytes(tx.data ?: ""))
            val sig = if (call.data.isEmpty()) null else signature(call)
            val gasUsed = gas(call)
            // The check compares against intrinsic gas plus the flat 50 000 execution charge.
            // Below that, the transaction is refused before it is mined. On a real chain, only a
            // limit below intrinsic gas is refused, and a limit that is merely too low for
            // execution is mined with status 0.
            if (tx.gasLimit < gasUsed) throw RpcError(-32000, "intrinsic gas too low")
            if (num("bal:$NATIVE:$from") < tx.gasLimit * tx.gasPrice + tx.value) throw RpcError(-32000, "insufficient funds for gas * price + value")
            nonces[from] = nonce + ONE
            s["bal:$NATIVE:$from"] = num("bal:$NATIVE:$from") - gasUsed * tx.gasPrice
            journal.clear()
            val ok = try {
                move(NATIVE, from, call.to, call.value)
                if (sig != null) execute(call, sig)
                true
            } catch (e: Exception) {
                rollback(0)
                false
            }
            journal.clear()
            val hash = Hash.sha3(rawHex).lowercase()
            // Each transaction is mined at once in its own block, so its receipt is readable right
            // after sending. The receipt has no block hash, transaction index or cumulative gas,
            // and its logs are always empty, so no Transfer or other events appear, unlike
            // receipts from a real node.
            receipts[hash] = JSONObject().put("transactionHash", hash).put("blockNumber", quantity(BigInteger.valueOf(block++)))
                .put("from", from).put("to", call.to).put("gasUsed", quantity(gasUsed)).put("effectiveGasPrice", quantity(tx.gasPrice))
                .put("status", if (ok) "0x1" else "0x0").put("logs", JSONArray())
            return hash
        }

        /** Intrinsic gas plus a flat 50 000 for running a contract. */
        private fun gas(call: Call) = BigInteger.valueOf(21_000L + call.data.sumOf { if (it.toInt() == 0) 4L else 16L } + if (call.to in contracts) 50_000 else 0)

        private fun signature(call: Call): String {
            val kind = contracts[call.to]?.getString("kind") ?: throw RpcError(-32000, "no contract at ${call.to}")
            return SELECTORS[call.selector]?.takeIf { it in ABI.getValue(kind) }
                ?: throw RpcError(-32000, "unknown selector ${call.selector} for $kind at ${call.to}")
        }

        private fun execute(c: Call, sig: String): String {
            val me = c.to
            val cfg = contracts.getValue(me)
            fun cfgAddr(k: String) = address(cfg.getString(k))
            return when (sig) {
                "balanceOf(address)" -> words(num("bal:$me:${c.addr(0)}"))
                "allowance(address,address)" -> words(num("allow:$me:${c.addr(0)}:${c.addr(1)}"))
                "approve(address,uint256)" -> words(true).also { put("allow:$me:${c.from}:${c.addr(0)}", c.word(1)) }
                "transfer(address,uint256)" -> words(true).also { move(me, c.from, c.addr(0), c.word(1)) }
                "getUserReward(address)" -> (s["reward:${c.addr(0)}"] as Reward? ?: Reward(ZERO, ZERO, false, false))
                    .let { words(it.claimable, it.total, it.claimed, it.banned) }
                "claim()" -> if (cfg.getString("kind") == "rewardToken") {
                    val r = s["reward:${c.from}"] as Reward? ?: throw Revert("no reward")
                    if (r.banned || r.claimed || r.claimable.signum() == 0) throw Revert("nothing to claim")
                    move(me, me, c.from, r.claimable)
                    put("reward:${c.from}", r.copy(claimable = ZERO, claimed = true))
                    words()
                } else {
                    val old = cfgAddr("oldToken")
                    val amount = num("bal:$old:${c.from}").takeIf { it.signum() > 0 } ?: throw Revert("nothing to claim")
                    pull(old, c.from, me, amount)
                    move(cfgAddr("newToken"), me, c.from, amount)
                    put("claims:${c.from}", rows("claims:${c.from}") + listOf(listOf(amount, BigInteger.valueOf(now()), ONE)))
                    words()
                }
                "checkStakeCapability(address,uint256)" -> {
                    val fromOld = num("bal:${cfgAddr("oldToken")}:${c.addr(0)}").min(c.word(1))
                    val fromWallet = c.word(1) - fromOld
                    words(num("bal:${cfgAddr("newToken")}:${c.addr(0)}") >= fromWallet, fromWallet, fromOld)
                }
                "getUserClaimCount(address)" -> words(rows("claims:${c.addr(0)}").size)
                "getUserClaim(address,uint256)" -> words(rows("claims:${c.addr(0)}").getOrNull(c.word(1).toInt()) ?: throw Revert("no claim"))
                "stakeTokens(uint256)" -> {
                    val (old, new, staking) = listOf(cfgAddr("oldToken"), cfgAddr("newToken"), cfgAddr("staking"))
                    val fromOld = num("bal:$old:${c.from}").min(c.word(0))
                    pull(old, c.from, me, fromOld)
                    pull(new, c.from, me, c.word(0) - fromOld)
                    move(new, me, staking, c.word(0))
                    credit(staking, c.from, c.word(0))
                    words()
                }
                "userStakes(address)" -> stake(me, c.addr(0)).let { words(it.amount, it.start, rewards(me, it)) }
                "getPendingRewards(address)" -> words(rewards(me, stake(me, c.addr(0))))
                "stake(uint256)" -> {
                    pull(cfgAddr("token"), c.from, me, c.word(0))
                    credit(me, c.from, c.word(0))
                    words()
                }
                "unstake()" -> {
                    val st = stake(me, c.from).takeIf { it.amount.signum() > 0 } ?: throw Revert("no stake")
                    val reward = rewards(me, st)
                    move(cfgAddr("token"), me, c.from, st.amount + reward)
                    put("blup:$me:${c.from}", null)
                    val t = BigInteger.valueOf(now())
                    put("stakes:${c.from}", rows("stakes:${c.from}").map { if (it[3].signum() == 0) listOf(it[0], it[1], it[2], ONE, t) else it })
                    put("unstakes:${c.from}", rows("unstakes:${c.from}") + listOf(listOf(st.amount, reward, BigInteger.valueOf(st.start), t, ONE)))
                    words()
                }
                "getUserStakeRecords(address)" -> rows("stakes:${c.addr(0)}").let { words(32, it.size, it) }
                "getUserUnstakeRecords(address)" -> rows("unstakes:${c.addr(0)}").let { words(32, it.size, it) }
                "getGlobalStakingStats()" -> positions().filter { it.closedAt == null }.let { open -> words(open.sumOf { it.principal }, open.size) }
                "getPlan(uint256)" -> (plans.getValue(me).getOrNull(c.word(0).toInt()) ?: throw Revert("no plan"))
                    .let { p -> words(32, p.minLockDays, p.active, 96, p.epochs.size, p.epochs.map { listOf(it.first, it.second) }) }
                "pendingAll(address)" -> words(positions().filter { it.owner == c.addr(0) }.sumOf { it.earned(now()) - it.claimed })
                "claimAll()" -> {
                    val t = now()
                    val paid = positions().filter { it.owner == c.from }.sumOf { p -> (p.earned(t) - p.claimed).also { put("pos:${p.id}", p.copy(claimed = p.earned(t))) } }
                    move(cfgAddr("token"), me, c.from, paid)
                    words(paid)
                }
                "getOwnerPositionsCount(address)" -> words(ids(c.addr(0)).size)
                "getOwnerPositions(address,uint256,uint256)" -> ids(c.addr(0)).drop(c.word(1).toInt()).take(c.word(2).toInt()).let { words(32, it.size, it) }
                "getPosition(uint256)" -> (s["pos:${c.word(0)}"] as Position? ?: throw Revert("no position")).let {
                    words(it.owner, it.plan, it.principal, it.start, it.unlock, it.claimed, it.earned(now()) - it.claimed, it.closedAt != null)
                }
                "getGlobalSimpleAverageAprAtTimestamps(uint64[])" -> c.array(0).map { t ->
                    plans.getValue(me).filter { it.active }.let { a -> if (a.isEmpty()) 0L else a.sumOf { it.aprAt(t.toLong()) } / a.size }
                }.let { words(32, it.size, it) }
                "getAllPlansRewardsAtTimestamps(uint64[])" -> c.array(0).map { t -> positions().sumOf { it.earned(t.toLong()) } }.let { words(32, it.size, it) }
                "getUserTotalRewardsAtTimestamps(address,uint64[])" -> c.array(1).map { t -> positions().filter { it.owner == c.addr(0) }.sumOf { it.earned(t.toLong()) } }
                    .let { words(32, it.size, it) }
                "stake(uint256,uint256)" -> {
                    val plan = plans.getValue(me).getOrNull(c.word(1).toInt())?.takeIf { it.active } ?: throw Revert("inactive plan")
                    if (c.word(0).signum() == 0) throw Revert("zero amount")
                    pull(cfgAddr("token"), c.from, me, c.word(0))
                    words(open(c.from, c.word(1).toInt(), c.word(0), now(), plan))
                }
                "exitMany(uint256[])" -> {
                    val t = now()
                    c.array(0).forEach { id ->
                        val p = s["pos:$id"] as Position? ?: throw Revert("no position $id")
                        if (p.owner != c.from || p.closedAt != null || p.unlock > t) throw Revert("position ${p.id} is not an unlocked open position of the sender")
                        val closed = p.copy(closedAt = t, claimed = p.earned(t))
                        move(cfgAddr("token"), me, c.from, p.principal + p.earned(t) - p.claimed)
                        put("pos:${p.id}", closed)
                    }
                    words()
                }
                "pay()" -> words().also { pull(cfgAddr("token"), c.from, me, ether(cfg.getString("fee"))) }
                "purchaseAgentSubscription(string,address,uint256,address,uint256,uint256,bytes)" -> {
                    val intent = c.string(0)
                    if (s["intent:$intent"] != null) throw Revert("intent already paid")
                    pull(c.addr(1), c.from, me, c.word(2))
                    move(c.addr(1), me, c.addr(3), c.word(2) - c.word(2) * c.word(4) / BPS)
                    put("intent:$intent", c.from)
                    words()
                }
                "invest(uint256)" -> {
                    pull(cfgAddr("token"), c.from, me, c.word(0))
                    add("bal:$me:${c.from}", c.word(0))
                    words()
                }
                "deposit(uint256,address)" -> {
                    pull(cfgAddr("asset"), c.from, me, c.word(0))
                    // Shares are minted one for one with assets, and withdraw burns as many shares
                    // as assets leave. An ERC-4626 vault instead converts between the two at its
                    // current share price.
                    add("bal:$me:${c.addr(1)}", c.word(0))
                    words(c.word(0))
                }
                "withdraw(uint256,address,address)" -> {
                    if (c.addr(2) != c.from) spend(me, c.addr(2), c.from, c.word(0))
                    take("bal:$me:${c.addr(2)}", c.word(0))
                    move(cfgAddr("asset"), me, c.addr(1), c.word(0))
                    words(c.word(0))
                }
                "mint(uint256)" -> {
                    pull(cfgAddr("underlying"), c.from, me, c.word(0))
                    add("bal:$me:${c.from}", c.word(0) * WEI / BigInteger(cfg.getString("exchangeRate")))
                    words(0)
                }
                "redeemUnderlying(uint256)" -> {
                    val rate = BigInteger(cfg.getString("exchangeRate"))
                    take("bal:$me:${c.from}", (c.word(0) * WEI + rate - ONE) / rate)
                    move(cfgAddr("underlying"), me, c.from, c.word(0))
                    words(0)
                }
                "getAccountSnapshot(address)" -> words(0, num("bal:$me:${c.addr(0)}"), 0, BigInteger(cfg.getString("exchangeRate")))
                "submit(address)", "deposit()", "submitAndDeposit(address)" -> {
                    val minted = c.value * WEI / BigInteger(cfg.optString("rate", WEI.toString()))
                    add("bal:${if (cfg.has("token")) cfgAddr("token") else me}:${if (sig == "submitAndDeposit(address)") c.addr(0) else c.from}", minted)
                    words(minted)
                }
                "quoteExactInputSingle((address,address,uint256,uint24,uint160))" ->
                    words(swapOut(cfgAddr("router"), c.addr(0), c.addr(1), c.word(2), c.word(3)), 0, 0, 0)
                "exactInputSingle((address,address,uint24,address,uint256,uint256,uint160))" -> {
                    // The output comes from a constant-product formula over the router's own token
                    // balances, and the price limit in word 6 is ignored. A Uniswap V3 router
                    // instead swaps through concentrated-liquidity pools and stops at the price
                    // limit.
                    val out = swapOut(me, c.addr(0), c.addr(1), c.word(4), c.word(2))
                    if (out < c.word(5)) throw Revert("too little received")
                    pull(c.addr(0), c.from, me, c.word(4))
                    move(c.addr(1), me, c.addr(3), out)
                    words(out)
                }
                "latestRoundData()" -> {
                    val t = now()
                    // The answer stays at the seeded value, and both timestamps are always the
                    // current block time, so the feed never goes stale. The round ids follow this
                    // chain's block counter, unlike a Chainlink feed, whose answer and update time
                    // change by round.
                    words(block, BigInteger(cfg.getString("answer")), t, t, block)
                }
                "buyToken(address,uint256)", "sellToken(address,uint256,uint256)" -> {
                    val token = cfgAddr("token")
                    if (c.addr(0) != token) throw Revert("unknown token")
                    // Tokens per native coin at the feed's price (8 decimals) and the shop's token price in USD.
                    val rate = BigDecimal(BigInteger(contracts.getValue(cfgAddr("feed")).getString("answer")), 8).divide(priceUsd(contracts.getValue(token).getString("name"))?.toBigDecimal() ?: BigDecimal(cfg.getString("priceUsd")), 18, RoundingMode.DOWN)
                    if (sig.startsWith("buy")) {
                        val out = BigDecimal(c.value).multiply(rate).toBigInteger()
                        if (out < c.word(1)) throw Revert("too little received")
                        move(token, me, c.from, out)
                        words(out)
                    } else {
                        val out = BigDecimal(c.word(1)).divide(rate, 0, RoundingMode.DOWN).toBigInteger()
                        if (out < c.word(2)) throw Revert("too little received")
                        pull(token, c.from, me, c.word(1))
                        move(NATIVE, me, c.from, out)
                        words(out)
                    }
                }
                else -> throw RpcError(-32000, "unknown selector ${c.selector}")
            }
        }

        // --- ledger state: every write goes through put, so a refused transaction or an eth_call is rolled back ---

        fun num(k: String) = s[k] as BigInteger? ?: ZERO

        private fun put(k: String, v: Any?) {
            journal += k to s[k]
            if (v == null) s.remove(k) else s[k] = v
        }

        private fun rollback(mark: Int) {
            while (journal.size > mark) journal.removeAt(journal.lastIndex).let { (k, v) -> if (v == null) s.remove(k) else s[k] = v }
        }

        private fun add(k: String, d: BigInteger) = put(k, num(k) + d)

        private fun take(k: String, d: BigInteger) {
            if (num(k) < d) throw Revert("insufficient balance")
            put(k, num(k) - d)
        }

        private fun move(token: String, from: String, to: String, amount: BigInteger) {
            take("bal:$token:$from", amount)
            add("bal:$token:$to", amount)
        }

        private fun spend(token: String, owner: String, spender: String, amount: BigInteger) {
            val k = "allow:$token:$owner:$spender"
            if (num(k) < amount) throw Revert("insufficient allowance")
            if (num(k) != MAX) put(k, num(k) - amount)
        }

        /** transferFrom(owner, spender, amount) as the spender contract does it. */
        private fun pull(token: String, owner: String, spender: String, amount: BigInteger) {
            spend(token, owner, spender, amount)
            move(token, owner, spender, amount)
        }

        @Suppress("UNCHECKED_CAST")
        private fun rows(k: String) = s[k] as List<List<BigInteger>>? ?: emptyList()

        @Suppress("UNCHECKED_CAST")
        private fun ids(owner: String) = s["positions:$owner"] as List<Int>? ?: emptyList()

        private fun positions() = (1..(s["positionCount"] as Int? ?: 0)).map { s["pos:$it"] as Position }

        private fun open(owner: String, planId: Int, amount: BigInteger, start: Long, plan: Plan): Int {
            val id = (s["positionCount"] as Int? ?: 0) + 1
            put("positionCount", id)
            put("pos:$id", Position(id, owner, planId, amount, start, start + plan.minLockDays * DAY, plan.aprAt(start)))
            put("positions:$owner", ids(owner) + id)
            return id
        }

        private fun stake(contract: String, user: String) = s["blup:$contract:$user"] as Stake? ?: Stake(ZERO, 0, ZERO, 0)

        private fun rewards(contract: String, st: Stake) = st.settled + accrue(st.amount, contracts.getValue(contract).getLong("aprBps"), st.since, now())

        private fun credit(contract: String, user: String, amount: BigInteger) {
            val st = stake(contract, user)
            val t = now()
            put("blup:$contract:$user", Stake(st.amount + amount, if (st.amount.signum() == 0) t else st.start, rewards(contract, st), t))
            put("stakes:$user", rows("stakes:$user") + listOf(listOf(amount, BigInteger.valueOf(t), BigInteger.valueOf(block), ZERO, ZERO)))
        }

        /** Output of a constant-product pool whose reserves are the router's token balances; fee in millionths. */
        private fun swapOut(router: String, tokenIn: String, tokenOut: String, amountIn: BigInteger, fee: BigInteger): BigInteger {
            val reserveIn = num("bal:$tokenIn:$router")
            val reserveOut = num("bal:$tokenOut:$router")
            if (reserveIn.signum() == 0 || reserveOut.signum() == 0) throw Revert("no pool")
            val net = amountIn * (MILLION - fee) / MILLION
            return reserveOut * net / (reserveIn + net)
        }

        private fun daysAgo(days: Long) = now() - days * DAY
    }

    private companion object {
        const val NATIVE = "native"
        const val ZERO_ADDRESS = "0x0000000000000000000000000000000000000000"
        const val DAY = 86_400L
        val WEI: BigInteger = BigInteger.TEN.pow(18)
        val BPS: BigInteger = BigInteger.valueOf(10_000)
        val MILLION: BigInteger = BigInteger.valueOf(1_000_000)
        val MAX: BigInteger = ONE.shiftLeft(256) - ONE

        private val TOKEN = listOf("balanceOf(address)", "allowance(address,address)", "approve(address,uint256)", "transfer(address,uint256)")

        /** Contract kinds of ledger.json and the functions each answers. */
        val ABI: Map<String, List<String>> = mapOf(
            "token" to TOKEN,
            "rewardToken" to TOKEN + listOf("getUserReward(address)", "claim()"),
            "lido" to TOKEN + "submit(address)",
            "rocketDeposit" to listOf("deposit()"),
            "fraxMinter" to listOf("submitAndDeposit(address)"),
            "vault" to TOKEN + listOf("deposit(uint256,address)", "withdraw(uint256,address,address)"),
            "vToken" to TOKEN + listOf("mint(uint256)", "redeemUnderlying(uint256)", "getAccountSnapshot(address)"),
            "lockStaking" to listOf(
                "getGlobalStakingStats()", "getPlan(uint256)", "pendingAll(address)", "claimAll()", "getOwnerPositionsCount(address)",
                "getOwnerPositions(address,uint256,uint256)", "getPosition(uint256)", "getGlobalSimpleAverageAprAtTimestamps(uint64[])",
                "getAllPlansRewardsAtTimestamps(uint64[])", "getUserTotalRewardsAtTimestamps(address,uint64[])", "stake(uint256,uint256)", "exitMany(uint256[])",
            ),
            "blupStaking" to listOf("userStakes(address)", "getPendingRewards(address)", "stake(uint256)", "unstake()", "getUserStakeRecords(address)", "getUserUnstakeRecords(address)"),
            "blupClaim" to listOf("checkStakeCapability(address,uint256)", "getUserClaimCount(address)", "getUserClaim(address,uint256)", "claim()", "stakeTokens(uint256)"),
            "tickerPayment" to listOf("pay()"),
            "subscriptionPayment" to listOf("purchaseAgentSubscription(string,address,uint256,address,uint256,uint256,bytes)"),
            "investmentManager" to listOf("invest(uint256)", "balanceOf(address)"),
            "quoter" to listOf("quoteExactInputSingle((address,address,uint256,uint24,uint160))"),
            "router" to listOf("exactInputSingle((address,address,uint24,address,uint256,uint256,uint160))"),
            "priceFeed" to listOf("latestRoundData()"),
            "tokenShop" to listOf("buyToken(address,uint256)", "sellToken(address,uint256,uint256)"),
        )

        /** 4-byte selector (0x-hex) to function signature. */
        val SELECTORS: Map<String, String> = ABI.values.flatten().associateBy { Numeric.toHexString(Hash.sha3(it.toByteArray())).take(10) }

        /** An address as the app's bytes carry it: web3j's hex-to-bytes reading, lower-case (so the code's malformed addresses keep one form). */
        fun norm(address: String): String = Numeric.toHexString(Numeric.hexStringToByteArray(address)).lowercase()

        fun bytes(hex: String): ByteArray = Numeric.hexStringToByteArray(hex)

        fun quantity(v: BigInteger) = "0x" + v.toString(16)

        fun ether(amount: String): BigInteger = BigDecimal(amount).movePointRight(18).toBigIntegerExact()

        /** Reward of [amount] at [aprBps] from [from] until [to] seconds. */
        fun accrue(amount: BigInteger, aprBps: Long, from: Long, to: Long): BigInteger =
            if (to <= from) ZERO else amount * BigInteger.valueOf(aprBps) * BigInteger.valueOf(to - from) / (BPS * BigInteger.valueOf(365 * DAY))

        /** ABI words: numbers, booleans and addresses one word each, lists flattened in order. */
        fun words(vararg v: Any): String = v.joinToString("") { x ->
            when (x) {
                is List<*> -> words(*x.filterNotNull().toTypedArray())
                is BigInteger -> x.toString(16).padStart(64, '0')
                is Boolean -> if (x) "1".padStart(64, '0') else "0".repeat(64)
                is String -> x.removePrefix("0x").padStart(64, '0')
                is Number -> x.toLong().toString(16).padStart(64, '0')
                else -> error("not an ABI word: $x")
            }
        }
    }
}
