package com.dormevia.stub.evm

import java.math.BigInteger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.web3j.crypto.Credentials
import org.web3j.crypto.Hash
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

class EvmLedgerTest {
    private val ledger = EvmLedger()
    private val key = Credentials.create("4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318")
    private val me = key.address
    private val bluai = "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad"
    private val usdt = "0x55d398326f99059fF775485246999027B3197955"
    private val veBluai = "0x94b9865Ef26166fEBB7775d12d6dF23B51465040"
    private val e18 = BigInteger.TEN.pow(18)

    private fun rpc(method: String, vararg params: Any, host: String = "bsc-mainnet.rpc.example"): JSONObject =
        JSONObject(ledger.handle(host, JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", JSONArray(params.toList())).toString()))

    /** Calldata as the app writes it: selector, then each argument left-padded to a word. */
    private fun abi(signature: String, vararg args: Any) = Numeric.toHexString(Hash.sha3(signature.toByteArray())).take(10) +
        args.joinToString("") { (if (it is String) it.removePrefix("0x") else (it as BigInteger).toString(16)).lowercase().padStart(64, '0') }

    private fun call(to: String, data: String) = rpc("eth_call", JSONObject().put("to", to).put("data", data), "latest")
    private fun word(to: String, data: String, i: Int = 0) = call(to, data).getString("result").removePrefix("0x").let { BigInteger(it.substring(64 * i, 64 * i + 64), 16) }
    private fun balance(token: String) = word(token, abi("balanceOf(address)", me))
    private fun nonce() = Numeric.toBigInt(rpc("eth_getTransactionCount", me, "pending").getString("result"))

    private fun send(to: String, data: String, chainId: Long = 56, nonce: BigInteger = nonce()): JSONObject {
        val tx = RawTransaction.createTransaction(nonce, BigInteger.valueOf(1_000_000_000), BigInteger.valueOf(500_000), to, BigInteger.ZERO, data)
        return rpc("eth_sendRawTransaction", Numeric.toHexString(TransactionEncoder.signMessage(tx, chainId, key)))
    }

    private fun status(to: String, data: String) = rpc("eth_getTransactionReceipt", send(to, data).getString("result")).getJSONObject("result").getString("status")

    @Test
    fun stakeNeedsAllowanceLocksPrincipalAndExitPaysItBackWithReward() {
        val before = balance(bluai)
        val amount = e18 * BigInteger.valueOf(1000)
        assertEquals("0x0", status(veBluai, abi("stake(uint256,uint256)", amount, BigInteger.ONE)))
        assertEquals("0x1", status(bluai, abi("approve(address,uint256)", veBluai, amount)))
        assertEquals("0x1", status(veBluai, abi("stake(uint256,uint256)", amount, BigInteger.ONE)))
        assertEquals(before - amount, balance(bluai))

        assertEquals(BigInteger.TWO, word(veBluai, abi("getOwnerPositionsCount(address)", me)))
        val id = word(veBluai, abi("getOwnerPositions(address,uint256,uint256)", me, BigInteger.ZERO, BigInteger.TWO), 3)
        assertEquals(amount, word(veBluai, abi("getPosition(uint256)", id), 2))
        val exit = abi("exitMany(uint256[])", BigInteger.valueOf(32), BigInteger.ONE, id)
        assertEquals("0x0", status(veBluai, exit))

        val later = System.currentTimeMillis() / 1000 + 91 * 86_400L
        ledger.now = { later }
        val reward = amount * BigInteger.valueOf(1200 * 91) / BigInteger.valueOf(10_000 * 365)
        assertTrue(word(veBluai, abi("pendingAll(address)", me)) > reward)
        assertEquals("0x1", status(veBluai, exit))
        assertEquals(before + reward, balance(bluai))
        assertEquals(BigInteger.ONE, word(veBluai, abi("getPosition(uint256)", id), 7))
    }

    @Test
    fun refusedTransfersFailTheirReceiptAndBadTransactionsAreRejected() {
        val usdtBefore = balance(usdt)
        val bnbBefore = Numeric.toBigInt(rpc("eth_getBalance", me, "latest").getString("result"))
        assertEquals("0x0", status(usdt, abi("transfer(address,uint256)", veBluai, usdtBefore + BigInteger.ONE)))
        assertEquals(usdtBefore, balance(usdt))
        assertEquals(BigInteger.ONE, nonce())
        assertTrue(Numeric.toBigInt(rpc("eth_getBalance", me, "latest").getString("result")) < bnbBefore)

        assertTrue(send(usdt, abi("transfer(address,uint256)", veBluai, BigInteger.ONE), nonce = BigInteger.ZERO).getJSONObject("error").getString("message").startsWith("nonce too low"))
        assertTrue(send(usdt, abi("transfer(address,uint256)", veBluai, BigInteger.ONE), chainId = 1).has("error"))
        assertTrue(send(usdt, "0x12345678").has("error"))
        assertTrue(call(veBluai, abi("balanceOf(address)", me)).has("error"))
        assertEquals(BigInteger.ONE, nonce())

        val batch = JSONArray(ledger.handle("ethereum-mainnet.rpc.example", """[{"jsonrpc":"2.0","id":7,"method":"eth_gasPrice","params":[]},{"jsonrpc":"2.0","id":8,"method":"eth_foo","params":[]}]"""))
        assertEquals("0x4a817c800", batch.getJSONObject(0).getString("result"))
        assertEquals(8, batch.getJSONObject(1).getInt("id"))
        assertTrue(batch.getJSONObject(1).has("error"))
    }

    @Test
    fun malformedAddressesOfTheSwapCodeAnswerAsTheAppSendsThem() {
        assertEquals(BigInteger.valueOf(60_000_000_000), word("0x0567F2323251f0AAB15c8df1967E4e8A7d42aEE", abi("latestRoundData()"), 1))

        val router = "0x37e5JC75M6jl31P89C4818197hs881s790578Ge4"
        val amountIn = e18 * BigInteger.valueOf(100)
        val quoted = word("0xB048Bbc1Ee6b733FFfCFb9e9CeF7375518e25997",
            abi("quoteExactInputSingle((address,address,uint256,uint24,uint160))", usdt, bluai, amountIn, BigInteger.valueOf(100), BigInteger.ZERO))
        assertTrue(quoted > e18 * BigInteger.valueOf(1900) && quoted < e18 * BigInteger.valueOf(2000))
        val before = balance(bluai)
        assertEquals("0x1", status(usdt, abi("approve(address,uint256)", router, amountIn)))
        assertEquals("0x1", status(router, abi("exactInputSingle((address,address,uint24,address,uint256,uint256,uint160))",
            usdt, bluai, BigInteger.valueOf(100), me, amountIn, quoted, BigInteger.ZERO)))
        assertEquals(before + quoted, balance(bluai))
    }
}
