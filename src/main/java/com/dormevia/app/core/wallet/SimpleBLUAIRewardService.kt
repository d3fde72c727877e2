package com.dormevia.app.core.wallet

import javax.inject.Inject
import javax.inject.Singleton

/**
 * BLUAI reward held by the BLUAI token contract on BSC: read with getUserReward(address),
 * collected with claim().
 */
@Singleton
class SimpleBLUAIRewardService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService,
) {
    private val chainId = 56
    private val contract = "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad"

    data class UserReward(
        val claimableAmount: Double,
        val totalAmount: Double,
        val claimed: Boolean,
        val banned: Boolean,
    ) {
        val canClaim: Boolean get() = claimableAmount > 0 && !claimed && !banned
    }

    /** Result words: claimable amount, total amount (18 decimals), claimed flag, banned flag. */
    suspend fun fetchUserReward(address: String): UserReward {
        val hex = rpc.ethCall(chainId, contract, EVMABIEncoder.encodeGetUserReward(address))
        return UserReward(
            claimableAmount = EVMUtils.weiToEther(rpc.decodeUint256(hex, 0)),
            totalAmount = EVMUtils.weiToEther(rpc.decodeUint256(hex, 1)),
            claimed = rpc.decodeBool(hex, 2),
            banned = rpc.decodeBool(hex, 3),
        )
    }

    suspend fun claim(address: String, privateKeyHex: String?): String =
        tx.sendContractTransaction(address, chainId, contract, EVMABIEncoder.encodeSimpleBLUAIClaim(), privateKeyHex = privateKeyHex)
}
