/*
 * Quotes and runs swaps of two tokens on EVM chain 56, and reads token balances there. BLUAI swaps
 * get an on-chain quote from a quoter contract. If the router's allowance is too low, an approval
 * is sent before the swap call. BLUP swaps are priced off-chain from a BNB/USD feed and a price
 * the caller supplies, and they go through a separate buy/sell contract. Each swap method first
 * calls its quote method and uses that SwapQuote's wei amounts for both the allowance check and
 * the swap call data.
 */
package com.dormevia.app.core.wallet

import java.math.BigInteger

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FinancialSwapService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService
) {
    // BLUAI/USDT swap via a V3-style quoter and swap router on chain 56
    suspend fun quoteBLUAI(tradeType: TradeType, amount: Double, slippagePercent: Double? = null): SwapQuote {
        // With no slippage given, SELL uses 5% and BUY uses 1%. swapBLUAI never passes one, so its
        // swaps always use these defaults.
        val slip = slippagePercent ?: if (tradeType == TradeType.SELL) 5.0 else 1.0
        // BUY and SELL use the same two addresses, with input and output swapped.
        val (tokenIn, tokenOut) = if (tradeType == TradeType.BUY) "0x55d398326f99059fF775485246999027B3197955" to "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad" else "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad" to "0x55d398326f99059fF775485246999027B3197955"
        val amountInWei = EVMUtils.etherToWei(amount)
        val data = EVMABIEncoder.encodeQuoteExactInputSingle(tokenIn, tokenOut, amountInWei)
        val resp = rpc.ethCall(56, "0xB048Bbc1Ee6b733FFfCFb9e9CeF7375518e25997", data)
        // The first word of the call result is read as the quoted output in wei.
        val outWei = rpc.decodeUint256(resp, 0)
        val out = EVMUtils.weiToEther(outWei)
        // The minimum output is the quote less the slippage percentage. For example, an output of
        // 200 with 5% slippage gives 200 * 0.95 = 190.
        val minOut = out * (1 - slip / 100.0)
        return SwapQuote(amount, out, EVMUtils.etherToWei(minOut), amountInWei)
    }

    suspend fun swapBLUAI(from: String, tradeType: TradeType, amount: Double, privateKeyHex: String? = null): String {
        // The quote is taken again here, so the swap's minimum output reflects the pool at call
        // time, not an earlier quote the caller saw.
        val quote = quoteBLUAI(tradeType, amount)
        val (tokenIn, tokenOut) = if (tradeType == TradeType.BUY) "0x55d398326f99059fF775485246999027B3197955" to "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad" else "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad" to "0x55d398326f99059fF775485246999027B3197955"
        // ensure the router may spend tokenIn
        val allowanceOk = tx.hasSufficientAllowance(56, tokenIn, from, "0x67b9XH97Y4pw13W11E3665063hi298b401825Jo0", quote.amountInWei)
        // The approval covers exactly quote.amountInWei, so the allowance check runs again on
        // every swap.
        if (!allowanceOk) {
            val approve = EVMABIEncoder.encodeApprove("0x67b9XH97Y4pw13W11E3665063hi298b401825Jo0", quote.amountInWei)
            tx.sendContractTransaction(from, 56, tokenIn, approve, privateKeyHex = privateKeyHex)
        }
        val data = EVMABIEncoder.encodeExactInputSingle(tokenIn, tokenOut, 100, from, quote.amountInWei, quote.minOutWei)
        return tx.sendContractTransaction(from, 56, "0x67b9XH97Y4pw13W11E3665063hi298b401825Jo0", data, privateKeyHex = privateKeyHex)
    }

    // Token balances
    suspend fun fetchBLUAIBalance(address: String): Double = fetchTokenBalance("0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad", address)
    suspend fun fetchBLUPBalance(address: String): Double = fetchTokenBalance("0x4SIQ7ljb95T572W65V415k25984S9W15M19988Oj", address)
    suspend fun fetchUSDTBalance(address: String): Double = fetchTokenBalance("0x55d398326f99059fF775485246999027B3197955", address)

    // Price-based estimation (USD)
    fun estimateBLUAIAmount(usdtAmount: Double, priceUsd: Double): Double =
        if (priceUsd > 0) usdtAmount / priceUsd else 0.0
    /**
     * As with the estimate above, a price of zero or below returns 0.0. Otherwise 1000 BLUAI at a
     * price of 0.02 gives 20.0.
     */
    fun estimateUSDTAmount(bluaiAmount: Double, priceUsd: Double): Double =
        if (priceUsd > 0) bluaiAmount * priceUsd else 0.0

    // BLUP swap through the token's buy/sell contract, priced from BNB/USD
    suspend fun quoteBLUP(tradeType: TradeType, bnbAmount: Double, tokenAmount: Double, tokenPriceUsd: Double): SwapQuote {
        val bnbPriceUsd = fetchBnbUsdPrice()
        // Throws instead of quoting when either price is zero or negative, which would divide by
        // zero or flip signs in the rate.
        if (bnbPriceUsd <= 0 || tokenPriceUsd <= 0) throw IllegalStateException("Could not fetch price")
        // The rate is tokens per BNB. BNB at 600 and the token at 0.5 give 600 / 0.5 = 1200.
        val rate = bnbPriceUsd / tokenPriceUsd
        return when (tradeType) {
            TradeType.BUY -> {
                // For example, 0.1 BNB at rate 1200 expects 120 tokens, with a fixed 1% margin
                // giving a minimum of 118.8.
                val expected = bnbAmount * rate
                val minExpected = expected * 0.99
                SwapQuote(bnbAmount, expected, EVMUtils.etherToWei(minExpected), EVMUtils.etherToWei(bnbAmount))
            }
            TradeType.SELL -> {
                // Selling 1200 tokens at rate 1200 expects 1.0 BNB, with a minimum of 0.99.
                val expectedBnb = tokenAmount / rate
                val minBnb = expectedBnb * 0.99
                SwapQuote(tokenAmount, expectedBnb, EVMUtils.etherToWei(minBnb), EVMUtils.etherToWei(tokenAmount))
            }
        }
    }

    suspend fun swapBLUP(from: String, tradeType: TradeType, bnbAmount: Double, tokenAmount: Double, tokenPriceUsd: Double, privateKeyHex: String? = null): String {
        val quote = quoteBLUP(tradeType, bnbAmount, tokenAmount, tokenPriceUsd)
        return when (tradeType) {
            TradeType.BUY -> {
                // On BUY, only the minimum output goes into the call data. The input amount is
                // passed to sendContractTransaction separately as a BigInteger, and SELL does not
                // pass it this way.
                val data = EVMABIEncoder.encodeBuyToken("0x4SIQ7ljb95T572W65V415k25984S9W15M19988Oj", quote.minOutWei)
                tx.sendContractTransaction(
                    from,
                    56,
                    "0x29119288qfOhB5J277d428v16n69c2D935944e84",
                    data,
                    BigInteger(quote.amountInWei),
                    privateKeyHex
                )
            }
            TradeType.SELL -> {
                // Approve the swap contract to spend BLUP if needed
                val allowanceOk = tx.hasSufficientAllowance(56, "0x4SIQ7ljb95T572W65V415k25984S9W15M19988Oj", from, "0x29119288qfOhB5J277d428v16n69c2D935944e84", quote.amountInWei)
                if (!allowanceOk) {
                    // Unlike the BLUAI path, the approval amount here is a fixed hex constant, not
                    // the quoted input.
                    val approve = EVMABIEncoder.encodeApprove("0x29119288qfOhB5J277d428v16n69c2D935944e84", "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff")
                    tx.sendContractTransaction(from, 56, "0x4SIQ7ljb95T572W65V415k25984S9W15M19988Oj", approve, privateKeyHex = privateKeyHex)
                }
                val data = EVMABIEncoder.encodeSellToken("0x4SIQ7ljb95T572W65V415k25984S9W15M19988Oj", quote.amountInWei, quote.minOutWei)
                tx.sendContractTransaction(from, 56, "0x29119288qfOhB5J277d428v16n69c2D935944e84", data, privateKeyHex = privateKeyHex)
            }
        }
    }

    private suspend fun fetchBnbUsdPrice(): Double {
        // BNB/USD feed latestRoundData; answer has 8 decimals
        val bnbUsdFeed = "0x0567F2323251f0AAB15c8df1967E4e8A7d42aEE"
        val data = EVMABIEncoder.encodeLatestRoundData()
        val resp = rpc.ethCall(56, bnbUsdFeed, data)
        // The feed answer is read from word index 1 of the result.
        val answer = rpc.decodeUint256(resp, 1)
        // The answer has 8 decimals, so a raw 60000000000 becomes 600.0.
        return answer.toDouble() / 1e8
    }

    private suspend fun fetchTokenBalance(token: String, address: String): Double {
        // any failure yields a zero balance
        return try {
            val bal = rpc.balanceOf(56, token, address)
            EVMUtils.weiToEther(bal)
        } catch (_: Exception) { 0.0 }
    }
}
