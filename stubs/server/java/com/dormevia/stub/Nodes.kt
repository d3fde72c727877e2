// Stand-in for points, node licences and communities (backend and node API) and BLU / veBLUAI staking.
// Node licences and communities are seeded from backend.json; rewards accrue on the days a node is signed in. veBLUAI stakes lock the BLU those rewards hold.
package com.dormevia.stub

import java.time.LocalDate
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

private fun Store.nodesOf(address: String?) = nodes.filter { it.optString("owner").equals(address, true) }
private fun Store.communityNodes(leader: String) = nodes.filter { it.optString("community").equals(leader, true) }
private fun Store.leaders() = nodes.mapNotNull { n -> n.optString("community").takeIf(::isAddress)?.lowercase() }.distinct()

private fun Store.signedIn(address: String, d: LocalDate) = nodeDays[address.lowercase()]?.contains(d) == true

/** Auto sign-in (Delegate): today's sign-in of each delegating address, recorded before a request is answered, so answers only read. */
fun Store.signInDelegated() = autoSignIn.forEach { nodeDays.getOrPut(it) { HashSet() } += today() }

private fun Store.dailyRate(n: JSONObject) = seed.getJSONObject("nodeDailyReward").getDouble(n.getString("node_type")) * (1 + 0.1 * (n.optInt("tier", 1) - 1))

private fun Store.multiplier(leader: String) = 1 + 0.1 * communityNodes(leader).count { it.getString("node_type") == "master" }

/** Rewards of [address] on day [d]: its own nodes' (personal) and, as a leader, 5% of its community's (community). */
fun Store.nodeRewardOn(address: String, d: LocalDate): Pair<Double, Double> {
    val personal = nodesOf(address).filter { signedIn(address, d) }.sumOf { n -> dailyRate(n) * (n.optString("community").takeIf(::isAddress)?.let(::multiplier) ?: 1.0) }
    val community = communityNodes(address).filter { !it.getString("owner").equals(address, true) && signedIn(it.getString("owner"), d) }.sumOf { 0.05 * dailyRate(it) }
    return personal to community
}

private fun Store.nodeEarned(address: String) = nodeDays[address.lowercase()].orEmpty().sumOf { nodeRewardOn(address, it).let { (p, c) -> p + c } }
private fun Store.nodeClaimed(address: String) = userAt(address)?.nodeClaims?.sumOf { it.getDouble("claimAmount") } ?: 0.0

/** BLU rewards [u] holds on the backend: node rewards not claimed out, less what is locked in veBLUAI stakes. */
private fun Store.bluHeld(u: User) = nodeEarned(u.address) - nodeClaimed(u.address) - u.stakes.filter { it.getString("status") != "unstaked" }.sumOf { it.getString("amount").toDouble() }

fun Store.pointsInfo(r: Req): JSONObject {
    val u = user(r)
    return obj("is_tier88" to false, "balance" to u.points, "invited_users" to 0)
}

fun Store.nodeList(r: Req) = ok(obj("nodes" to nodesOf(r.need("wallet_address")).map {
    obj("license_id" to it["license_id"], "node_type" to it["node_type"], "isStaked" to it.optBoolean("isStaked"), "promo_code" to it.opt("promo_code"), "tier" to it.optInt("tier"))
}))

fun Store.commonNodeInfo(r: Req): JSONObject {
    val common = nodesOf(r.need("address")).filter { it.getString("node_type") == "common" }
    return ok(obj("userCommonNodeCount" to common.size, "actualActivatable" to common.count { it.optBoolean("isStaked") }))
}

fun Store.masterNodeInfo(r: Req): JSONObject {
    val a = r.need("address")
    val masters = nodesOf(a).filter { it.getString("node_type") == "master" }
    return obj("code" to 0, "msg" to "success", "data" to obj("allNode" to masters.size, "unlockNode" to masters.count { it.optBoolean("isStaked") },
        "isDelegated" to masters.any { isAddress(it.optString("community")) && !it.getString("community").equals(a, true) }, "isActive" to signedIn(a, today()),
        "list" to masters.mapIndexed { i, n -> obj("no" to i + 1, "tokenNo" to n.optString("tokenNo"), "isStaked" to n.optBoolean("isStaked")) }))
}

private fun Store.communityJson(leader: String, viewer: String): JSONObject {
    val members = communityNodes(leader)
    val yesterday = today().minusDays(1)
    return obj("leader" to leader, "nodes" to members.map { n ->
        obj("owner" to n["owner"], "node_count" to nodesOf(n.getString("owner")).size, "tier" to n.optInt("tier"), "node_type" to n["node_type"], "license_id" to n["license_id"],
            "count" to 1, "is_active" to signedIn(n.getString("owner"), today()))
    }, "yesterdayCommunityReward" to round(members.filter { signedIn(it.getString("owner"), yesterday) }.sumOf { dailyRate(it) }),
        "yesterdayPersonalReward" to round(nodeRewardOn(viewer, yesterday).first), "rewardMultiplier" to round(multiplier(leader)),
        "nextLevelInfo" to obj("masterNodesNeeded" to max(0, 5 - members.count { it.getString("node_type") == "master" }), "commonNodesNeeded" to max(0, 20 - members.count { it.getString("node_type") == "common" })))
}

fun Store.communitiesOf(r: Req): JSONObject {
    val a = r.need("address")
    return ok(obj("communities" to leaders().filter { l -> l.equals(a, true) || communityNodes(l).any { it.getString("owner").equals(a, true) } }.map { communityJson(it, a) }))
}

fun Store.communityRanking(r: Req): JSONObject {
    val yesterday = today().minusDays(1)
    val rows = leaders().map { l ->
        val m = communityNodes(l)
        obj("leader" to l, "communitySize" to m.size, "addressesSize" to m.map { it.getString("owner").lowercase() }.distinct().size,
            "yesterdayCommunityReward" to round(m.filter { signedIn(it.getString("owner"), yesterday) }.sumOf { dailyRate(it) }), "yesterdayPersonalReward" to round(nodeRewardOn(l, yesterday).first))
    }.sortedByDescending { it.getInt("communitySize") }.take(r["top"]?.toIntOrNull() ?: 10)
    return ok(obj("communities" to rows))
}

fun Store.referrer(r: Req): JSONObject {
    val a = r.need("wallet_address")
    return ok(obj("link" to if (nodesOf(a).isNotEmpty()) "https://nodes.example/sale?ref=${a.lowercase()}" else null))
}

fun Store.inviteCode(r: Req, create: Boolean): JSONObject {
    val u = user(r)
    if (create && (u.inviteCode?.second ?: 0) <= now()) u.inviteCode = nextId("DV").uppercase() + u.uid.uppercase() to now() + DAY
    val code = u.inviteCode?.takeIf { it.second > now() }
    return ok(obj("invite_code" to code?.first, "countdown" to ((code?.second ?: now()) - now()) / 1000.0))
}

fun Store.joinCommunity(r: Req): JSONObject {
    val u = user(r)
    val leader = r.need("community_address")
    if (leader.lowercase() !in leaders()) throw HttpError(404, "Community not found")
    val ids = runCatching { JSONArray(r.text) }.getOrElse { throw HttpError(400, "Body must be a list of license ids") }.let { a -> (0 until a.length()).map { a.getString(it) } }
    if (ids.isEmpty()) throw HttpError(400, "Choose at least one node")
    val chosen = ids.map { id -> nodes.firstOrNull { it.getString("license_id") == id && u.owns(it.optString("owner")) } ?: throw HttpError(400, "Node $id is not yours") }
    chosen.forEach { it.put("community", leader.lowercase()) }
    u.notify("account", "Joined a community", "${chosen.size} node(s) joined ${leader.take(6)}…${leader.takeLast(4)}.")
    return ok()
}

fun Store.nodeRewards(r: Req): JSONObject {
    val a = r.need("address")
    val signed = signedIn(a, today())
    val rewards = lastDays(7).reversed().map { d ->
        val (p, c) = nodeRewardOn(a, d)
        obj("date" to d.toString(), "amount" to round(p + c), "personalReward" to round(p), "tier88Reward" to 0, "communityReward" to round(c))
    }
    return ok(obj("totalReward" to round(userAt(a)?.let { bluHeld(it) } ?: nodeEarned(a)), "inviteReward" to 0, "todayReward" to money(nodeRewardOn(a, today()).let { it.first + it.second }),
        "timeToNextSignIn" to if (signed) dayStart(today()) + DAY - now() else 0, "isAutoSignIn" to (a.lowercase() in autoSignIn), "rewards" to rewards))
}

fun Store.nodeSignInStatus(r: Req) = ok(obj("signed_in" to signedIn(r.need("address"), today())))

fun Store.nodeAutoSignIn(r: Req): JSONObject {
    val u = user(r)
    if (r.need("auto_sign_in") == "true") autoSignIn += u.address.lowercase() else autoSignIn -= u.address.lowercase()
    return ok(obj("isAutoSignIn" to (u.address.lowercase() in autoSignIn)))
}

fun Store.nodeSignIn(r: Req): JSONObject {
    val u = user(r)
    if (nodesOf(u.address).isEmpty()) throw HttpError(400, "You have no nodes to sign in")
    if (nodeDays.getOrPut(u.address.lowercase()) { HashSet() }.add(today())) u.points += 10
    return ok(obj("signed_in" to true))
}

private val CLAIM_PERIODS = mapOf("daily" to Triple(1L, 0.10, "Daily"), "weekly" to Triple(7L, 0.05, "Weekly"), "monthly" to Triple(30L, 0.0, "Monthly"))

fun Store.nodeClaim(r: Req): JSONObject {
    val u = user(r)
    val amount = r.need("claim_amount").toDoubleOrNull()?.takeIf { it > 0 } ?: throw HttpError(400, "Enter a positive amount")
    val (days, fee, label) = CLAIM_PERIODS[r.need("period")] ?: throw HttpError(400, "Unknown period")
    if (amount > bluHeld(u) + 1e-9) throw HttpError(400, "Amount exceeds your claimable rewards")
    u.nodeClaims += obj("id" to nextId("nc"), "claimAmount" to amount, "finalAmount" to round(amount * (1 - fee), 4), "period" to r["period"], "periodLabel" to label,
        "claimTime" to iso(), "availableAt" to iso(now() + days * DAY), "amount" to amount, "created_at" to iso())
    return ok()
}

fun Store.nodeClaimRecords(r: Req) = ok(obj("claims" to user(r).nodeClaims.map { c ->
    val at = java.time.Instant.parse(c.getString("availableAt")).toEpochMilli()
    JSONObject(c.toString()).put("remainingSeconds", max(0L, (at - now()) / 1000)).put("isSent", at <= now())
        .put("txHash", if (at <= now()) "0x" + org.web3j.crypto.Hash.sha3String(c.getString("id")).drop(2) else null).put("sentTime", if (at <= now()) iso(at) else null)
}))

// ---- BLU / veBLUAI staking ----

private fun Store.apy(days: Int) = seed.getJSONObject("stakingPlans").optString(days.toString()).toDoubleOrNull()

private fun stakeStart(s: JSONObject) = java.time.Instant.parse(s.getString("start_date")).toEpochMilli()
private fun stakeEnd(s: JSONObject) = java.time.Instant.parse(s.getString("end_date")).toEpochMilli()

private fun Store.stakeReward(s: JSONObject, until: Long = now()) =
    s.getString("amount").toDouble() * (apy(s.getInt("duration_days")) ?: 0.0) / 100 * max(0L, min(until, stakeEnd(s)) - stakeStart(s)) / (365.0 * DAY)

fun Store.stakeRewardOn(u: User, d: LocalDate) = u.stakes.sumOf { stakeReward(it, dayStart(d) + DAY) - stakeReward(it, dayStart(d)) }

private fun Store.stakeView(s: JSONObject) = JSONObject(s.toString()).apply {
    if (getString("status") == "active" && stakeEnd(s) <= now()) put("status", "expired")
    put("reward_total", money(stakeReward(s)))
}

private fun Store.claimable(u: User) = u.stakes.sumOf { stakeReward(it) } - u.stakeClaims.sumOf { it.getString("reward_amount").toDouble() }

fun Store.stake(r: Req): JSONObject {
    val u = user(r)
    val amount = r.need("amount").toDoubleOrNull()?.takeIf { it > 0 } ?: throw HttpError(400, "Enter a positive amount")
    val days = r.need("duration_days").toIntOrNull()?.takeIf { apy(it) != null } ?: throw HttpError(400, "Unknown staking plan")
    if (amount > bluHeld(u) + 1e-9) throw HttpError(400, "Amount exceeds your BLU rewards")
    u.stakes += obj("stake_id" to u.stakes.size + 1, "address" to u.address, "amount" to money(amount), "duration_days" to days,
        "start_date" to iso(), "end_date" to iso(now() + days * DAY), "status" to "active")
    u.notify("account", "Stake created", "${money(amount)} BLU staked for $days days.")
    return ok(stakeView(u.stakes.last()))
}

fun Store.stakeRecords(r: Req): JSONObject {
    val u = user(r)
    val page = max(1, r["page"]?.toIntOrNull() ?: 1)
    val limit = r["limit"]?.toIntOrNull() ?: 100
    val views = u.stakes.map { stakeView(it) }
    return ok(obj("stake_records" to views.reversed().drop((page - 1) * limit).take(limit),
        "withdrawable_amount" to money(views.filter { it.getString("status") == "expired" }.sumOf { it.getString("amount").toDouble() })))
}

fun Store.unstakeExpired(r: Req): JSONObject {
    val expired = user(r).stakes.filter { it.getString("status") == "active" && stakeEnd(it) <= now() }
    if (expired.isEmpty()) throw HttpError(400, "No expired stakes to unstake")
    expired.forEach { it.put("status", "unstaked") }
    return ok(obj("unstaked" to expired.size))
}

fun Store.stakeUserInfo(r: Req): JSONObject {
    val u = user(r)
    return ok(obj("blu_reward" to money(bluHeld(u)), "total_staked" to money(u.stakes.filter { stakeView(it).getString("status") == "active" }.sumOf { it.getString("amount").toDouble() }),
        "daily_rewards" to lastDays(7).map { d -> obj("date" to d.toString(), "reward_amount" to money(stakeRewardOn(u, d)),
            "stake_amount" to money(u.stakes.filter { stakeStart(it) < dayStart(d) + DAY && stakeEnd(it) > dayStart(d) }.sumOf { it.getString("amount").toDouble() })) }))
}

fun Store.stakingDailyStats(pool: String): JSONObject {
    val base = seed.getJSONObject("stakingPool").getDouble(pool)
    val plans = seed.getJSONObject("stakingPlans").let { p -> p.keySet().map { p.getString(it).toDouble() } }
    val all = users.values.flatMap { it.stakes }
    val rows = lastDays(30).map { d ->
        val end = dayStart(d) + DAY
        val staked = base * (1 + 0.002 * (d.toEpochDay() % 30)) + all.filter { stakeStart(it) < end && stakeEnd(it) > end - DAY }.sumOf { it.getString("amount").toDouble() }
        Triple(d, staked, staked * plans.average() / 100 / 365)
    }
    return ok(obj("average_apy" to round(plans.average()), "total_staked" to round(rows.last().second), "total_reward" to round(rows.sumOf { it.third }),
        "daily_stats" to rows.map { (d, staked, reward) -> obj("date" to d.toString(), "total_staked_amount" to money(staked), "total_reward" to money(reward), "apy" to round(plans.average())) }))
}

fun Store.canClaimStakeReward(r: Req): JSONObject {
    val reward = userAt(r.need("address"))?.let(::claimable) ?: 0.0
    return ok(obj("can_claim" to (reward >= 0.01), "total_reward" to money(reward)))
}

fun Store.claimStakeReward(r: Req): JSONObject {
    val u = user(r)
    val reward = claimable(u)
    if (reward < 0.01) throw HttpError(400, "No rewards to claim yet")
    u.stakeClaims += obj("id" to u.stakeClaims.size + 1L, "reward_amount" to money(reward), "apply_time" to iso(), "eligible_time" to iso(now() + 7 * DAY))
    return ok(obj("reward_amount" to money(reward)))
}

fun Store.stakeClaimRecords(r: Req): JSONObject {
    val u = user(r)
    val claims = u.stakeClaims.map { c ->
        val due = java.time.Instant.parse(c.getString("eligible_time")).toEpochMilli() <= now()
        JSONObject(c.toString()).put("is_distributed", due).put("can_distribute", due).put("tx_hash", if (due) org.web3j.crypto.Hash.sha3String("claim:${u.uid}:${c["id"]}") else null)
    }
    return ok(obj("claim_records" to claims.reversed(), "total_claimed_amount" to money(claims.sumOf { it.getString("reward_amount").toDouble() }), "withdrawable_amount" to money(claimable(u))))
}

/** The lock-staking contract's total stake (getGlobalStakingStats word 0) read from the chain, kept once a day. */
fun Store.lockedDailyStats(r: Req): JSONObject {
    if (r.need("network") != "bnbchain-mainnet") throw HttpError(400, "Unsupported network")
    val cfg = seed.getJSONObject("bluaiLockStaking")
    if (!r.need("contract_address").equals(cfg.getString("contract"), true)) throw HttpError(404, "Unknown contract")
    lockedSnapshots[today()] = units(readUint(chainBy("slug", cfg.getString("chain"))!!.getString("rpc"), cfg.getString("contract"), "0xcfc19ba3"), 18)
    val days = min(90, r["days"]?.toIntOrNull() ?: 7)
    return ok(obj("stats" to lastDays(days).map { d ->
        obj("date" to d.toString(), "cumulative_net_staked_decimal" to (lockedSnapshots.headMap(d.plusDays(1)).values.lastOrNull() ?: lockedSnapshots.values.first()))
    }))
}
