/*
 * Reads staking and claim state for an address from two contracts on one EVM chain, and sends the
 * transactions that approve, claim, stake and unstake. Each read builds calldata with
 * EVMABIEncoder, runs it through rpc.ethCall and decodes the result as 32-byte words by position,
 * converting amounts from wei to ether as Double. Each write returns the String from
 * tx.sendContractTransaction. Old-token operations go to the claim contract, and new-token staking
 * and unstaking go to the staking contract. The only state is fixed constants, so calls need no
 * particular order.
 */
package com.dormevia.app.core.wallet

import java.math.BigInteger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BLUPStakingService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService
) {
    /**
     * Every read and write in this class passes this chain id, so all five addresses below must
     * live on that one chain.
     */
    private val chainId = 56
    private val oldToken = "0x611c48B5B48344CeDD71D7edfEec37719c24E2b0"
    private val newToken = "0x6DFA5cfb15A439F78B118a14780E7C07A14148Af"
    private val claimContract = "0x98eFd13F9241240a70676A400ae5809A6bDEb817"
    private val stakingContract = "0x6783c258b4996d3f28f58A4B52eCec703ad6F417"

    data class CurrentStake(val amount: Double, val accumulatedRewards: Double)
    /**
     * Active records set stakeTimeSeconds, and records built from the unstake list set rewards and
     * claimed instead.
     */
    data class StakeHistoryRecord(val amount: Double, val stakeTimeSeconds: Long? = null, val unstakeTimeSeconds: Long? = null, val blockNumber: Int = 0, val isUnstaked: Boolean = false, val rewards: Double? = null, val claimed: Boolean? = null) {
        /**
         * Used as the sort key: stake 100 and unstake 250 gives 250, stake 100 alone gives 100,
         * and neither gives 0.
         */
        val sortTimeSeconds: Long get() = unstakeTimeSeconds ?: stakeTimeSeconds ?: 0L
    }
    /**
     * The claim amount, its time and its claimed flag come from words 0, 1 and 2 of the
     * getUserClaim result.
     */
    data class ClaimRecord(val index: Int, val amount: Double, val claimed: Boolean, val claimTimeSeconds: Long = 0L)
    /**
     * canStake is true when word 0 is any non-zero value; words 1 and 2 give the split reported by
     * the claim contract.
     */
    data class StakeCapability(val canStake: Boolean, val fromWallet: Double, val fromOldTokens: Double)

    suspend fun oldTokenBalance(address: String) = tokenBalance(oldToken, address)
    suspend fun newTokenBalance(address: String) = tokenBalance(newToken, address)
    /**
     * Two separate balanceOf calls, so a failure in either one throws before any sum is returned.
     */
    suspend fun totalBLUPBalance(address: String) = oldTokenBalance(address) + newTokenBalance(address)

    suspend fun currentStake(address: String): CurrentStake {
        val out = rpc.ethCall(chainId, stakingContract, EVMABIEncoder.encodeUserStakes(address))
        /**
         * Word 0 is the staked amount and word 2 the accumulated rewards; word 1 is not read.
         */
        return CurrentStake(EVMUtils.weiToEther(rpc.decodeUint256(out, 0)), EVMUtils.weiToEther(rpc.decodeUint256(out, 2)))
    }

    suspend fun pendingRewards(address: String): Double {
        val out = rpc.ethCall(chainId, stakingContract, EVMABIEncoder.encodeGetPendingRewards(address))
        return EVMUtils.weiToEther(rpc.decodeUint256(out, 0))
    }

    suspend fun checkStakeCapability(address: String, amount: Double): StakeCapability {
        val amountWei = EVMUtils.etherToWei(amount)
        val out = rpc.ethCall(chainId, claimContract, EVMABIEncoder.encodeCheckStakeCapability(address, amountWei))
        return StakeCapability(
            canStake = rpc.decodeUint256(out, 0) != BigInteger.ZERO,
            fromWallet = EVMUtils.weiToEther(rpc.decodeUint256(out, 1)),
            fromOldTokens = EVMUtils.weiToEther(rpc.decodeUint256(out, 2))
        )
    }

    suspend fun getAllClaimRecords(address: String): List<ClaimRecord> {
        val countOut = rpc.ethCall(chainId, claimContract, EVMABIEncoder.encodeGetUserClaimCount(address))
        // The on-chain count is clamped to [0, MAX_CLAIM_RECORDS] before fetching each claim.
        val count = rpc.decodeUint256(countOut, 0).min(BigInteger.valueOf(MAX_CLAIM_RECORDS.toLong())).max(BigInteger.ZERO).toInt()
        if (count <= 0) return emptyList()
        // Claims are fetched one call at a time. An on-chain count of 700 fetches indices 0 to
        // 499.
        return (0 until count).map { index ->
            val out = rpc.ethCall(chainId, claimContract, EVMABIEncoder.encodeGetUserClaim(address, index))
            ClaimRecord(index, EVMUtils.weiToEther(rpc.decodeUint256(out, 0)), rpc.decodeUint256(out, 2) != BigInteger.ZERO, rpc.decodeUint256(out, 1).toLong())
        }
    }

    /**
     * The claim contract is approved to spend the old token before the claim is sent.
     */
    suspend fun claimOldBLUP(from: String, privateKeyHex: String?): String {
        approveIfNeeded(from, oldToken, claimContract, privateKeyHex)
        return tx.sendContractTransaction(from, chainId, claimContract, EVMABIEncoder.encodeBLUPClaim(), privateKeyHex = privateKeyHex)
    }

    suspend fun stakeOldTokens(from: String, amount: Double, alsoApproveNew: Boolean, privateKeyHex: String?): String {
        val amountWei = EVMUtils.etherToWei(amount)
        // The new token is also approved for the claim contract only when the caller asks for it,
        // and this happens before the old-token approval.
        if (alsoApproveNew) approveIfNeeded(from, newToken, claimContract, privateKeyHex)
        approveIfNeeded(from, oldToken, claimContract, privateKeyHex)
        return tx.sendContractTransaction(from, chainId, claimContract, EVMABIEncoder.encodeBLUPStakeTokens(amountWei), privateKeyHex = privateKeyHex)
    }

    suspend fun stakeNewTokens(from: String, amount: Double, privateKeyHex: String?): String {
        val amountWei = EVMUtils.etherToWei(amount)
        // New tokens are approved for the staking contract, not the claim contract, because this
        // stake is sent there.
        approveIfNeeded(from, newToken, stakingContract, privateKeyHex)
        return tx.sendContractTransaction(from, chainId, stakingContract, EVMABIEncoder.encodeBLUPNewStake(amountWei), privateKeyHex = privateKeyHex)
    }

    /**
     * No amount is encoded, and no approval is requested before sending.
     */
    suspend fun unstakeAll(from: String, privateKeyHex: String?): String {
        return tx.sendContractTransaction(from, chainId, stakingContract, EVMABIEncoder.encodeBLUPUnstake(), privateKeyHex = privateKeyHex)
    }

    suspend fun getAllUserStakeHistory(address: String): List<StakeHistoryRecord> {
        val active = fetchActiveStakeRecords(address)
        val unstaked = fetchUnstakeRecords(address)
        // Both lists are merged and sorted newest first by sortTimeSeconds: times 100, 300 and 0
        // come out as 300, 100, 0.
        return (active + unstaked).sortedByDescending { it.sortTimeSeconds }
    }

    private suspend fun fetchActiveStakeRecords(address: String): List<StakeHistoryRecord> {
        val out = rpc.ethCall(chainId, stakingContract, EVMABIEncoder.encodeGetUserStakeRecords(address))
        // Each tuple has five words: amount, stake time, block number, unstaked flag and unstake
        // time. An unstake time of 0 becomes null.
        return rpc.decodeDynamicTupleArray(out, 5).map { words ->
            StakeHistoryRecord(EVMUtils.weiToEther(words[0]), words[1].toLong(), words[4].toLong().takeIf { it > 0 }, words[2].toInt(), words[3] != BigInteger.ZERO)
        }
    }

    private suspend fun fetchUnstakeRecords(address: String): List<StakeHistoryRecord> {
        val out = rpc.ethCall(chainId, stakingContract, EVMABIEncoder.encodeGetUserUnstakeRecords(address))
        // Here word 1 is the rewards, word 3 the unstake time and word 4 the claimed flag; word 2
        // is skipped and blockNumber stays 0.
        return rpc.decodeDynamicTupleArray(out, 5).map { words ->
            StakeHistoryRecord(EVMUtils.weiToEther(words[0]), unstakeTimeSeconds = words[3].toLong(), isUnstaked = true, rewards = EVMUtils.weiToEther(words[1]), claimed = words[4] != BigInteger.ZERO)
        }
    }

    private suspend fun tokenBalance(token: String, address: String): Double {
        // Any RPC or decode failure is thrown to the caller rather than read as a balance, and
        // totalBLUPBalance adds these values unchanged.
        return EVMUtils.weiToEther(rpc.balanceOf(chainId, token, address))
    }

    // Grants the spender the maximum uint256 allowance unless it already has it.
    private suspend fun approveIfNeeded(from: String, token: String, spender: String, privateKeyHex: String?) {
        // The allowance checked and approved is 2^256 − 1, the largest uint256, passed as a
        // decimal string.
        val needed = (BigInteger.TWO.pow(256) - BigInteger.ONE).toString()
        if (tx.hasSufficientAllowance(chainId, token, from, spender, needed)) return
        tx.sendContractTransaction(from, chainId, token, EVMABIEncoder.encodeApprove(spender, needed), privateKeyHex = privateKeyHex)
    }

    /**
     * Caps how many per-claim calls getAllClaimRecords makes for one address.
     */
    companion object { private const val MAX_CLAIM_RECORDS = 500 }
}
