/*
 * Reads staking data from one fixed contract through eth_call and sends staking, claiming and exit
 * transactions through the transaction service. Raw call results come back as hex and are decoded
 * word by word, by 32-byte word index, into plain Kotlin models. Wei amounts are converted to
 * Double ether values. Parallel reads use coroutine async, and a plan or position that fails to
 * load is dropped from the result rather than failing the whole list. The history series ask the
 * contract for values at UTC midnights and turn cumulative totals into per-day differences.
 */
package com.dormevia.app.core.wallet

import java.io.IOException
import java.math.BigInteger
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.json.JSONException

/**
 * All reads via eth_call; writes via EVMWalletTransactionService.
 */
@Singleton
class BLUAIStakingService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService,
) {
    /**
     * Every read and write in this class targets this chain id and the contract address below.
     */
    private val chainId = 56
    private val contract = "0x94b9865Ef26166fEBB7775d12d6dF23B51465040"

    // -------------------------------------------------------------------------
    // Models
    // -------------------------------------------------------------------------
    data class StakingPlan(
        val planId: Int,
        val minLockDays: Int,
        val active: Boolean,
        val aprPercent: Double,
    )

    /**
     * The two label fields default to empty and are filled only by getPosition, from the start and
     * unlock times.
     */
    data class StakingPosition(
        val positionId: Int,
        val principal: Double,
        val unlockTimeSeconds: Long,
        val accReward: Double,
        val closed: Boolean,
        val startTimeLabel: String = "",
        val unlockTimeLabel: String = "",
    )

    /**
     * The date is a yyyy-MM-dd string in UTC, built by isoDate.
     */
    data class DailyAprPoint(val date: String, val apy: Double)
    data class DailyRewardPoint(val date: String, val totalReward: Double)
    /**
     * totalReward is the last cumulative value, not the sum of dailyRewards.
     */
    data class UserRewardSeries(
        val totalReward: Double,
        val dailyRewards: List<DailyRewardPoint>,
    )

    /**
     * unlockedIds is the subset of positions counted in totalPrincipal, and positions holds every
     * loaded position.
     */
    data class UnlockedSummary(
        val totalPrincipal: Double,
        val unlockedIds: List<Int>,
        val positions: List<StakingPosition>,
    )

    // -------------------------------------------------------------------------
    // Reads
    // -------------------------------------------------------------------------
    suspend fun globalTotalStaked(): Double {
        /**
         * The total staked is read from word 0 of the global stats result.
         */
        val data = EVMABIEncoder.encodeBLUAIGlobalStakingStats()
        val hex = rpc.ethCall(chainId, contract, data)
        return EVMUtils.weiToEther(rpc.decodeUint256(hex, 0))
    }

    /**
     * Plans are fetched in parallel. A plan that throws, such as one with no epochs, is left out,
     * so the list can be shorter than totalPlans.
     */
    suspend fun getAllPlans(totalPlans: Int = 4): List<StakingPlan> = coroutineScope {
        (0 until totalPlans).map { planId ->
            async { runCatching { getPlan(planId) }.getOrNull() }
        }.awaitAll().filterNotNull()
    }

    suspend fun getPlan(planId: Int): StakingPlan {
        val hex = rpc.ethCall(chainId, contract, EVMABIEncoder.encodeBLUAIGetPlan(planId))
        // A leading offset word of 32 means the tuple is wrapped in a dynamic head
        val raw0 = rpc.decodeUint256(hex, 0)
        // For example, with raw0 = 32 the base is 1, so minLockDays is read from word 1, active
        // from word 2 and the epoch offset from word 3.
        val base = if (raw0 == BigInteger.valueOf(32)) 1 else 0
        val minLockDays = rpc.decodeUint256(hex, base).toInt()
        val active = rpc.decodeBool(hex, base + 1)
        val epochArrayOffset = rpc.decodeUint256(hex, base + 2).toInt()
        require(epochArrayOffset > 0 && epochArrayOffset % 32 == 0) { "Plan $planId has no epochs" }
        // The offset is in bytes, so dividing it by 32 gives a word index relative to base. With
        // base 1 and an offset of 96, the epoch count is at word 4.
        val epochCountWordIndex = base + epochArrayOffset / 32
        val epochCount = rpc.decodeUint256(hex, epochCountWordIndex).toInt()
        require(epochCount in 1..9999) { "Plan $planId has no epochs" }
        val firstAprWordIndex = epochCountWordIndex + 1
        val tupleWords = 2
        // Each epoch takes two words, and the APR is the second of them. With the count at word 4
        // and 3 epochs, the first APR word is 5 and the last is 5 + 2*2 + 1 = 10.
        val lastAprWordIndex = firstAprWordIndex + (epochCount - 1) * tupleWords + 1
        // Only the low 32 bits are kept. The value is in basis points, so 1250 becomes 12.5
        // percent.
        val aprBps = rpc.decodeUint256(hex, lastAprWordIndex).toLong() and 0xFFFFFFFFL
        return StakingPlan(planId, minLockDays, active, aprBps / 100.0)
    }

    suspend fun pendingRewards(address: String): Double {
        val hex = rpc.ethCall(chainId, contract, EVMABIEncoder.encodeBLUAIPendingAll(address))
        return EVMUtils.weiToEther(rpc.decodeUint256(hex, 0))
    }

    suspend fun previewClaimAll(address: String): Double =
        EVMUtils.weiToEther(previewClaimAllWei(address))

    /**
     * The claim is simulated as if sent by the address, so the return value is what a real claim
     * would pay. Any failure yields zero.
     */
    private suspend fun previewClaimAllWei(address: String): BigInteger = runCatching {
        val hex = rpc.ethCallFrom(chainId, address, contract, EVMABIEncoder.encodeBLUAIClaimAll())
        rpc.decodeUint256(hex, 0)
    }.getOrDefault(BigInteger.ZERO)

    suspend fun ownerPositionsAll(address: String): List<StakingPosition> {
        val countHex = rpc.ethCall(chainId, contract, EVMABIEncoder.encodeBLUAIOwnerPositionsCount(address))
        val total = rpc.decodeUint256(countHex, 0).toInt()
        if (total <= 0) return emptyList()
        // All ids are requested in one page, from index 0 with size total.
        val idsHex = rpc.ethCall(chainId, contract, EVMABIEncoder.encodeBLUAIOwnerPositions(address, 0, total))
        return rpc.decodeUint256Array(idsHex).map { it.toInt() }
            .let { ids -> coroutineScope {
                // awaitAll keeps the id order. A position whose read fails is silently omitted.
                ids.map { id -> async { runCatching { getPosition(id) }.getOrNull() } }
                    .awaitAll().filterNotNull()
            }}
    }

    suspend fun unlockedSummary(address: String): UnlockedSummary {
        val all = ownerPositionsAll(address)
        // Unlock times are compared with the device clock in seconds.
        val nowSeconds = System.currentTimeMillis() / 1000L
        var total = 0.0
        val ids = mutableListOf<Int>()
        all.forEach { pos ->
            if (!pos.closed && pos.unlockTimeSeconds <= nowSeconds) {
                total += pos.principal
                ids.add(pos.positionId)
            }
        }
        return UnlockedSummary(total, ids, all)
    }

    // -------------------------------------------------------------------------
    // Historical series
    // -------------------------------------------------------------------------
    suspend fun globalAprSeries(): List<DailyAprPoint> {
        val timestamps = lastNDayTimestamps(7)
        val hex = rpc.ethCall(chainId, contract,
            EVMABIEncoder.encodeBLUAIGlobalAprAtTimestamps(timestamps))
        // The word 0 holds the byte offset of the dynamic array. Its length sits at that word, and
        // the elements follow it.
        val arrayOffset = rpc.decodeUint256(hex, 0).toInt()
        val count = rpc.decodeUint256(hex, arrayOffset / 32).toInt()
        return (0 until count).map { i ->
            val apr = rpc.decodeUint256(hex, arrayOffset / 32 + 1 + i).toLong()
            // The index is clamped so that more APR values than timestamps reuse the last date
            // instead of going out of range.
            val ts = timestamps[minOf(i, timestamps.lastIndex)]
            DailyAprPoint(date = isoDate(ts), apy = apr / 100.0)
        }
    }

    suspend fun globalRewardDiffSeries(): List<DailyRewardPoint> {
        // Eight midnights give up to seven daily differences.
        val timestamps = lastNDayTimestamps(8)
        val hex = rpc.ethCall(chainId, contract,
            EVMABIEncoder.encodeBLUAIAllPlansRewardsAtTimestamps(timestamps))
        val cumulative = rpc.decodeUint256Array(hex).map { EVMUtils.weiToEther(it) }
        if (cumulative.size < 2) return emptyList()
        // Each day is cumulative[i] minus cumulative[i-1], floored at zero. For example, [10, 12,
        // 15] gives 2 and 3. The array must not be longer than timestamps.
        return cumulative.indices.drop(1).map { i ->
            DailyRewardPoint(isoDate(timestamps[i]), maxOf(0.0, cumulative[i] - cumulative[i - 1]))
        }
    }

    /**
     * This returns the most recent single-day increase from the diff series, or 0.0 if the series
     * is empty.
     */
    suspend fun globalRewardTotal(): Double = globalRewardDiffSeries().lastOrNull()?.totalReward ?: 0.0

    suspend fun userRewardsLast7Days(address: String): UserRewardSeries {
        val timestamps = lastNDayTimestamps(7)
        val hex = rpc.ethCall(chainId, contract,
            EVMABIEncoder.encodeBLUAIUserRewardsAtTimestamps(address, timestamps))
        val cumulative = rpc.decodeUint256Array(hex).map { EVMUtils.weiToEther(it) }
        // Seven timestamps give at most six daily points, because the first value has no previous
        // day.
        val daily = cumulative.indices.drop(1).map { i ->
            DailyRewardPoint(isoDate(timestamps[i]), maxOf(0.0, cumulative[i] - cumulative[i - 1]))
        }
        return UserRewardSeries(totalReward = cumulative.lastOrNull() ?: 0.0, dailyRewards = daily)
    }

    // -------------------------------------------------------------------------
    // Writes
    // -------------------------------------------------------------------------
    @Throws(IOException::class, JSONException::class)
    suspend fun stake(from: String, amount: Double, planId: Int, privateKeyHex: String?): String {
        val amountWei = EVMUtils.etherToWei(amount)
        // An approval is sent only when the allowance on the token address is below amountWei.
        val allowanceOk = tx.hasSufficientAllowance(
            chainId,
            "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad",
            from,
            contract,
            amountWei,
        )
        if (!allowanceOk) {
            // Approve the staking contract for the maximum uint256 amount
            val approveData = EVMABIEncoder.encodeApprove(contract,
                "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff")
            tx.sendContractTransaction(from, chainId, "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad", approveData,
                privateKeyHex = privateKeyHex)
        }
        // The stake call is sent right after the approval call, in the same coroutine, and its
        // returned string is the result.
        val callData = EVMABIEncoder.encodeStakeBLUAI(amountWei, planId)
        return tx.sendContractTransaction(from, chainId, contract, callData, privateKeyHex = privateKeyHex)
    }

    @Throws(IOException::class, JSONException::class)
    suspend fun claimAll(from: String, privateKeyHex: String?): String {
        // Claiming is refused when the simulated payout is zero or fails, so no transaction is
        // sent in that case.
        val preview = previewClaimAllWei(from)
        if (preview <= BigInteger.ZERO) throw IOException("No claimable rewards. Pending rewards may not be ready yet.")
        return tx.sendContractTransaction(from, chainId, contract, EVMABIEncoder.encodeBLUAIClaimAll(),
            privateKeyHex = privateKeyHex)
    }

    @Throws(IOException::class, JSONException::class)
    suspend fun exitMany(from: String, positionIds: List<Int>, privateKeyHex: String?): String {
        // An empty list throws IllegalArgumentException before any transaction is built.
        require(positionIds.isNotEmpty()) { "No unlocked positions" }
        return tx.sendContractTransaction(from, chainId, contract,
            EVMABIEncoder.encodeBLUAIExitMany(positionIds), privateKeyHex = privateKeyHex)
    }

    // -------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------
    private suspend fun getPosition(positionId: Int): StakingPosition {
        val hex = rpc.ethCall(chainId, contract, EVMABIEncoder.encodeBLUAIGetPosition(positionId))
        // Words 0, 1 and 5 of the position tuple are not read.
        val principal = EVMUtils.weiToEther(rpc.decodeUint256(hex, 2))
        val startTime = rpc.decodeUint256(hex, 3).toLong()
        val unlockTime = rpc.decodeUint256(hex, 4).toLong()
        val accReward = EVMUtils.weiToEther(rpc.decodeUint256(hex, 6))
        val closed = rpc.decodeBool(hex, 7)
        return StakingPosition(
            positionId = positionId,
            principal = principal,
            unlockTimeSeconds = unlockTime,
            accReward = accReward,
            closed = closed,
            startTimeLabel = formatTimestamp(startTime),
            unlockTimeLabel = formatTimestamp(unlockTime),
        )
    }

    /**
     * Returns UTC midnights oldest first, ending with today. For example, with days = 3 it gives
     * two days ago, yesterday and today, in seconds.
     */
    private fun lastNDayTimestamps(days: Int): List<Long> {
        val utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utcCal.set(Calendar.HOUR_OF_DAY, 0); utcCal.set(Calendar.MINUTE, 0)
        utcCal.set(Calendar.SECOND, 0); utcCal.set(Calendar.MILLISECOND, 0)
        return (days - 1 downTo 0).map { daysAgo ->
            val cal = utcCal.clone() as Calendar
            cal.add(Calendar.DAY_OF_YEAR, -daysAgo)
            cal.timeInMillis / 1000L
        }
    }

    private fun isoDate(seconds: Long): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        cal.timeInMillis = seconds * 1000L
        // One is added to the month because Calendar months start at zero.
        return "%04d-%02d-%02d".format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    private fun formatTimestamp(seconds: Long): String {
        // Unlike isoDate, this uses the device's default time zone, so labels show local time.
        val cal = Calendar.getInstance()
        cal.timeInMillis = seconds * 1000L
        return "%04d-%02d-%02d %02d:%02d".format(
            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
        )
    }
}
