/*
 * Builds hex call data for EVM contract calls, returned without a "0x" prefix. Each public method
 * hashes a Solidity signature into a 4-byte selector and appends one 64-hex-character (32-byte)
 * slot per static argument, using the private helpers at the bottom. Dynamic arguments (string,
 * bytes and arrays) get an offset slot in the head and their length-prefixed data after all head
 * slots. The object keeps no state, and the selector is hashed again on every call.
 */
package com.dormevia.app.core.wallet

import org.web3j.crypto.Hash
import org.web3j.utils.Numeric

/**
 * EVM ABI encoding utility for contract calls.
 * Encodes approve, exactInputSingle (Uniswap V3), invest, stake function calls.
 */
object EVMABIEncoder {

    fun encodeApprove(spender: String, amountWei: String): String {
        // The result is 8 selector hex characters followed by two 64-character slots, so the
        // spender's address comes first and the amount second, matching the signature order.
        val selector = functionSelector("approve(address,uint256)")
        return selector + encodeAddress(spender) + encodeUint256(amountWei)
    }

    fun encodeBalanceOf(owner: String): String {
        val selector = functionSelector("balanceOf(address)")
        return selector + encodeAddress(owner)
    }

    fun encodeERC20Transfer(to: String, amountWei: String): String {
        val selector = functionSelector("transfer(address,uint256)")
        return selector + encodeAddress(to) + encodeUint256(amountWei)
    }

    fun encodeQuoteExactInputSingle(
        tokenIn: String,
        tokenOut: String,
        amountInWei: String,
        fee: Int = 100
    ): String {
        // The struct has only static fields, so its members are encoded in place with no offset
        // slot. The fee defaults to 100, and the final uint160 field is always sent as a zero
        // slot.
        val selector = functionSelector("quoteExactInputSingle((address,address,uint256,uint24,uint160))")
        return selector +
            encodeAddress(tokenIn) +
            encodeAddress(tokenOut) +
            encodeUint256(amountInWei) +
            encodeUint24(fee) +
            encodeUint160("0")
    }

    fun encodeExactInputSingle(
        tokenIn: String,
        tokenOut: String,
        fee: Int,
        recipient: String,
        amountInWei: String,
        amountOutMinimumWei: String
    ): String {
        // The field order here (fee third, recipient fourth) differs from the quote struct above
        // and must match this signature exactly. The trailing uint160 is always zero.
        val selector = functionSelector("exactInputSingle((address,address,uint24,address,uint256,uint256,uint160))")
        return selector +
            encodeAddress(tokenIn) +
            encodeAddress(tokenOut) +
            encodeUint24(fee) +
            encodeAddress(recipient) +
            encodeUint256(amountInWei) +
            encodeUint256(amountOutMinimumWei) +
            encodeUint160("0")
    }

    fun encodeInvestmentInvest(amountWei: String): String {
        val selector = functionSelector("invest(uint256)")
        return selector + encodeUint256(amountWei)
    }

    fun encodeStakeBLUAI(amountWei: String, planId: Int): String {
        val selector = functionSelector("stake(uint256,uint256)")
        // planId is a Kotlin Int turned into a decimal string so that it can go through
        // encodeUint256 like the amount.
        return selector + encodeUint256(amountWei) + encodeUint256(planId.toString())
    }

    fun encodePurchaseAgentSubscription(
        intentId: String,
        tokenAddress: String,
        grossAmountWei: String,
        sellerWallet: String,
        feeBps: Int,
        deadline: Int,
        signatureHex: String
    ): String {
        val selector = functionSelector("purchaseAgentSubscription(string,address,uint256,address,uint256,uint256,bytes)")
        // There are seven parameters, so seven 32-byte head slots, making 224 bytes. Offsets count
        // from the first argument byte, just after the selector, so the string data starts right
        // at byte 224.
        val headSize = 7 * 32
        val stringOffset = headSize
        // The bytes data follows the string's length slot and padded content. For intentId "abc"
        // (3 bytes), paddedStringSize gives 32 + 32 = 64, so bytesOffset = 288.
        val bytesOffset = stringOffset + paddedStringSize(intentId)

        // The tail order must match the offsets: the string data comes before the bytes data, as
        // bytesOffset assumes.
        return selector +
            encodeOffset(stringOffset) +
            encodeAddress(tokenAddress) +
            encodeUint256(grossAmountWei) +
            encodeAddress(sellerWallet) +
            encodeUint256(feeBps.toString()) +
            encodeUint256(deadline.toString()) +
            encodeOffset(bytesOffset) +
            encodeString(intentId) +
            encodeBytes(signatureHex)
    }

    fun encodeAllowance(owner: String, spender: String): String {
        val selector = functionSelector("allowance(address,address)")
        return selector + encodeAddress(owner) + encodeAddress(spender)
    }

    // --- BLU AI Token ---

    /** BLU AI Token: getUserReward(address user) */
    fun encodeGetUserReward(user: String): String {
        val selector = functionSelector("getUserReward(address)")
        return selector + encodeAddress(user)
    }

    /** BLU AI Token: claim() - simple claim (no params) for BLU AI Token */
    fun encodeSimpleBLUAIClaim(): String {
        // This returns the same selector as encodeBLUPClaim, since both hash "claim()". Only the
        // target contract address tells them apart.
        return functionSelector("claim()")
    }

    // --- Simple "pay()" function ---
    
    fun encodePay(): String {
        return functionSelector("pay()")
    }

    fun encodeFluidDeposit(assetsWei: String, receiver: String): String {
        val selector = functionSelector("deposit(uint256,address)")
        return selector + encodeUint256(assetsWei) + encodeAddress(receiver)
    }

    fun encodeFluidWithdraw(assetsWei: String, receiver: String, owner: String): String {
        val selector = functionSelector("withdraw(uint256,address,address)")
        return selector + encodeUint256(assetsWei) + encodeAddress(receiver) + encodeAddress(owner)
    }

    fun encodeVenusMint(amountWei: String): String {
        val selector = functionSelector("mint(uint256)")
        return selector + encodeUint256(amountWei)
    }

    fun encodeVenusRedeemUnderlying(amountWei: String): String {
        val selector = functionSelector("redeemUnderlying(uint256)")
        return selector + encodeUint256(amountWei)
    }

    /**
     * The referral defaults to the zero address, which encodes to a slot of 64 zero characters.
     */
    fun encodeLidoSubmit(referral: String = "0x0000000000000000000000000000000000000000"): String {
        val selector = functionSelector("submit(address)")
        return selector + encodeAddress(referral)
    }

    fun encodeRocketPoolDeposit(): String {
        return functionSelector("deposit()")
    }

    fun encodeFraxSubmitAndDeposit(recipient: String): String {
        val selector = functionSelector("submitAndDeposit(address)")
        return selector + encodeAddress(recipient)
    }

    fun encodeGetAccountSnapshot(account: String): String {
        val selector = functionSelector("getAccountSnapshot(address)")
        return selector + encodeAddress(account)
    }

    fun encodeBLUPClaim(): String {
        return functionSelector("claim()")
    }
    
    fun encodeBLUPStakeTokens(amountWei: String): String {
        val selector = functionSelector("stakeTokens(uint256)")
        return selector + encodeUint256(amountWei)
    }
    
    fun encodeBLUPNewStake(amountWei: String): String {
        val selector = functionSelector("stake(uint256)")
        return selector + encodeUint256(amountWei)
    }
    
    fun encodeBLUPUnstake(): String {
        return functionSelector("unstake()")
    }
    
    fun encodeLatestRoundData(): String {
        return functionSelector("latestRoundData()")
    }
    
    fun encodeBuyToken(token: String, minOutWei: String): String {
        val selector = functionSelector("buyToken(address,uint256)")
        return selector + encodeAddress(token) + encodeUint256(minOutWei)
    }
    
    fun encodeSellToken(token: String, amountWei: String, minOutWei: String): String {
        val selector = functionSelector("sellToken(address,uint256,uint256)")
        return selector + encodeAddress(token) + encodeUint256(amountWei) + encodeUint256(minOutWei)
    }
    
    fun encodeCheckStakeCapability(user: String, amountWei: String): String {
        val selector = functionSelector("checkStakeCapability(address,uint256)")
        return selector + encodeAddress(user) + encodeUint256(amountWei)
    }
    
    fun encodeGetPendingClaimAmount(user: String): String {
        val selector = functionSelector("getPendingClaimAmount(address)")
        return selector + encodeAddress(user)
    }
    
    fun encodeGetPendingRewards(user: String): String {
        val selector = functionSelector("getPendingRewards(address)")
        return selector + encodeAddress(user)
    }
    
    fun encodeUserStakes(user: String): String {
        val selector = functionSelector("userStakes(address)")
        return selector + encodeAddress(user)
    }

    // BLU AI claim history and unstake-many
    fun encodeGetUserClaimCount(user: String): String {
        val selector = functionSelector("getUserClaimCount(address)")
        return selector + encodeAddress(user)
    }

    fun encodeGetUserClaim(user: String, index: Int): String {
        val selector = functionSelector("getUserClaim(address,uint256)")
        return selector + encodeAddress(user) + encodeUint256(index.toString())
    }

    fun encodeBLUAIClaimAll(): String {
        return functionSelector("claimAll()")
    }

    // exitMany(uint256[])
    fun encodeBLUAIExitMany(positionIds: List<Int>): String {
        val selector = functionSelector("exitMany(uint256[])")
        // A single parameter means a single head slot, so the array data starts 32 bytes in. The
        // array is written as its length slot followed by one slot per id.
        val head = encodeOffset(32) // offset to dynamic array data
        val arrayEncoded = encodeUint256Array(positionIds.map { it.toString() })
        return selector + head + arrayEncoded
    }

    // pendingAll(address user)
    fun encodeBLUAIPendingAll(user: String): String {
        val selector = functionSelector("pendingAll(address)")
        return selector + encodeAddress(user)
    }

    fun encodeBLUAIOwnerPositionsCount(user: String): String {
        val selector = functionSelector("getOwnerPositionsCount(address)")
        return selector + encodeAddress(user)
    }

    fun encodeBLUAIOwnerPositions(user: String, offset: Int, limit: Int): String {
        val selector = functionSelector("getOwnerPositions(address,uint256,uint256)")
        return selector + encodeAddress(user) + encodeUint256(offset.toString()) + encodeUint256(limit.toString())
    }

    fun encodeBLUAIGetPosition(positionId: Int): String {
        val selector = functionSelector("getPosition(uint256)")
        return selector + encodeUint256(positionId.toString())
    }

    fun encodeBLUAIGlobalStakingStats(): String {
        return functionSelector("getGlobalStakingStats()")
    }

    fun encodeBLUAIGetPlan(planId: Int): String {
        val selector = functionSelector("getPlan(uint256)")
        return selector + encodeUint256(planId.toString())
    }

    fun encodeBLUAIAllPlansRewardsAtTimestamps(timestamps: List<Long>): String {
        val selector = functionSelector("getAllPlansRewardsAtTimestamps(uint64[])")
        // One head slot again, so the offset is 32. Each uint64 is left-padded to a full 32-byte
        // slot, just like a uint256.
        return selector + encodeOffset(32) + encodeUInt64Array(timestamps)
    }

    fun encodeBLUAIGlobalAprAtTimestamps(timestamps: List<Long>): String {
        val selector = functionSelector("getGlobalSimpleAverageAprAtTimestamps(uint64[])")
        return selector + encodeOffset(32) + encodeUInt64Array(timestamps)
    }

    fun encodeBLUAIUserRewardsAtTimestamps(user: String, timestamps: List<Long>): String {
        val selector = functionSelector("getUserTotalRewardsAtTimestamps(address,uint64[])")
        // The address takes the first head slot and the offset the second, so the array begins at
        // byte 64.
        return selector + encodeAddress(user) + encodeOffset(64) + encodeUInt64Array(timestamps)
    }

    fun encodeGetUserRecentDaysSnapshots(user: String, days: Int): String {
        val selector = functionSelector("getUserRecentDaysSnapshots(address,uint256)")
        return selector + encodeAddress(user) + encodeUint256(days.toString())
    }

    fun encodeGetUserStakeRecords(user: String): String {
        val selector = functionSelector("getUserStakeRecords(address)")
        return selector + encodeAddress(user)
    }

    fun encodeGetUserUnstakeRecords(user: String): String {
        val selector = functionSelector("getUserUnstakeRecords(address)")
        return selector + encodeAddress(user)
    }

    private fun encodeUint256Array(values: List<String>): String {
        // The length slot comes first, then each element's slot, following ABI dynamic-array
        // layout. An empty list yields only a zero length slot.
        var out = encodeUint256(values.size.toString())
        values.forEach { out += encodeUint256(it) }
        return out
    }

    private fun encodeUInt64Array(values: List<Long>): String {
        var out = encodeUint256(values.size.toString())
        // A Long goes through its decimal string, so encodeUint256 parses it as decimal.
        values.forEach { out += encodeUint256(it.toString()) }
        return out
    }

    private fun functionSelector(signature: String): String {
        // Hash.sha3 in web3j is Keccak-256. Its first 4 bytes become 8 lowercase hex characters
        // once the "0x" is removed.
        val hash = Hash.sha3(signature.toByteArray(Charsets.UTF_8))
        return Numeric.toHexString(hash.copyOfRange(0, 4)).removePrefix("0x")
    }

    private fun encodeAddress(address: String): String {
        // This strips an optional "0x", lowercases and left-pads to 64 characters. A 40-character
        // address gains 24 leading zeros.
        return address.removePrefix("0x").lowercase().padStart(64, '0')
    }

    private fun encodeUint256(value: String): String {
        // parseWei accepts decimal, "0x"-hex, or bare hex that contains a-f letters. "1000" has
        // only digits, so it parses as decimal and becomes "3e8" padded to 64 characters. Input
        // that is not a valid number makes BigInteger throw NumberFormatException.
        val bigInt = EVMUtils.parseWei(value)
        return bigInt.toString(16).padStart(64, '0')
    }

    private fun encodeUint24(value: Int): String {
        // The fee is written straight from the Int in hex. For example, 3000 becomes "bb8",
        // left-padded to 64 characters, because ABI puts every uint24 in a full slot.
        return value.toString(16).padStart(64, '0')
    }

    private fun encodeUint160(value: String): String {
        // A uint160 has the same 32-byte left-padded slot as a uint256, so this just delegates.
        return encodeUint256(value)
    }

    private fun encodeOffset(byteOffset: Int): String {
        return encodeUint256(byteOffset.toString())
    }

    private fun paddedStringSize(value: String): Int {
        val bytes = value.toByteArray(Charsets.UTF_8).size
        // This rounds the byte count up to a multiple of 32 (5 bytes give 32, 33 give 64) and adds
        // the 32-byte length slot. The result must equal half the length of encodeString's output,
        // or bytesOffset points to the wrong place.
        val padded = ((bytes + 31) / 32) * 32
        return 32 + padded
    }

    private fun encodeString(value: String): String {
        val bytes = value.toByteArray(Charsets.UTF_8)
        val sizeSlot = encodeUint256(bytes.size.toString())
        val hex = Numeric.toHexStringNoPrefix(bytes)
        // Each byte is two hex characters, and padding fills up to the next 64-character boundary.
        // Three bytes give 6 characters plus 58 zeros, and an exact multiple of 64 adds none.
        val padding = (64 - (hex.length % 64)) % 64
        return sizeSlot + hex + "0".repeat(padding)
    }

    private fun encodeBytes(hex: String): String {
        val clean = hex.removePrefix("0x")
        // An empty signature is encoded as just a zero length slot with no data slots.
        if (clean.isEmpty()) return encodeUint256("0")
        // This takes two hex characters per byte, then right-pads the raw hex to a 64-character
        // boundary the same way as encodeString. For a 65-byte signature (130 characters), 62
        // zeros are added.
        val byteLen = clean.length / 2
        val sizeSlot = encodeUint256(byteLen.toString())
        val padding = (64 - (clean.length % 64)) % 64
        return sizeSlot + clean + "0".repeat(padding)
    }
}
