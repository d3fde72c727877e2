/*
 * Sends Ethereum JSON-RPC requests over HTTP to the endpoint that EVMRPCConfig gives for each
 * chain id, and decodes ABI-encoded contract return data into BigInteger values, addresses and
 * booleans. Each public RPC method builds its JSON body as a string and passes it to rpc, or to
 * rpcReceiptResult for receipts. Those run the blocking OkHttp call on the IO dispatcher, throw
 * IOException on an HTTP or JSON-RPC error, and return the envelope's result. The token helpers
 * chain EVMABIEncoder, ethCall and decodeUint256. waitForTransactionReceipt polls
 * ethGetTransactionReceipt until a status appears or its deadline passes.
 */
package com.dormevia.app.core.wallet

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.math.BigInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.web3j.utils.Numeric

@Singleton
class EVMRPCClient @Inject constructor(
    private val okHttp: OkHttpClient,
) {
    /**
     * Built with the reflective Kotlin adapter factory, and shared by both envelope parsers.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val jsonMedia = "application/json".toMediaType()

    /**
     * Every field is optional, so a partial error object still parses; rpc joins whichever fields
     * are present into the exception message.
     */
    @JsonClass(generateAdapter = true)
    internal data class RpcError(
        @param:Json(name = "message") val message: String? = null,
        @param:Json(name = "code") val code: Int? = null,
        @param:Json(name = "data") val data: String? = null,
    )

    /**
     * A missing result with no error reaches the caller as null, and each public method maps that
     * to a default value or throws.
     */
    @JsonClass(generateAdapter = true)
    private data class RpcEnvelope(
        val result: String? = null,
        val error: RpcError? = null,
    )

    /**
     * The data argument is normalised to exactly one 0x prefix, so "abcd" and "0xabcd" both send
     * "0xabcd". A null result becomes "0x", which decodeUint256 reads as zero because it holds
     * fewer than 32 bytes.
     */
    suspend fun ethCall(chainId: Int, to: String, data: String): String {
        val rpc = EVMRPCConfig.urlFor(chainId) ?: throw IOException("Unsupported chain $chainId")
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_call","params":[{"to":"$to","data":"0x${data.removePrefix("0x")}"},"latest"]}"""
        return rpc(rpc, body) ?: "0x"
    }

    /**
     * eth_call with `from` set.
     */
    suspend fun ethCallFrom(chainId: Int, from: String, to: String, data: String): String {
        // Same as ethCall, but the call is simulated as sent from the given address.
        val rpc = EVMRPCConfig.urlFor(chainId) ?: throw IOException("Unsupported chain $chainId")
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_call","params":[{"from":"$from","to":"$to","data":"0x${data.removePrefix("0x")}"},"latest"]}"""
        return rpc(rpc, body) ?: "0x"
    }

    /**
     * Reads only the first 32-byte word of the return data, so an empty or short reply yields zero
     * rather than an error.
     */
    suspend fun balanceOf(chainId: Int, token: String, owner: String): BigInteger {
        val data = EVMABIEncoder.encodeBalanceOf(owner)
        val hex = ethCall(chainId, token, data)
        return decodeUint256(hex, 0)
    }

    /**
     * Decoded the same way as balanceOf: a short reply gives zero.
     */
    suspend fun allowance(chainId: Int, token: String, owner: String, spender: String): BigInteger {
        val data = EVMABIEncoder.encodeAllowance(owner, spender)
        val hex = ethCall(chainId, token, data)
        return decodeUint256(hex, 0)
    }

    /**
     * A null result falls back to "0x0", giving zero. A result of exactly "0x" would leave an
     * empty string, which BigInteger rejects with NumberFormatException. For example,
     * "0x1bc16d674ec80000" parses to 2000000000000000000 wei.
     */
    suspend fun ethGetBalance(chainId: Int, address: String): BigInteger {
        val rpc = EVMRPCConfig.urlFor(chainId) ?: throw IOException("Unsupported chain")
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_getBalance","params":["$address","latest"]}"""
        val hex = rpc(rpc, body) ?: "0x0"
        return BigInteger(hex.removePrefix("0x"), 16)
    }

    /**
     * The "pending" tag makes the count include mempool transactions, so the value can serve as
     * the next nonce.
     */
    suspend fun ethGetTransactionCount(chainId: Int, address: String): BigInteger {
        val rpc = EVMRPCConfig.urlFor(chainId) ?: throw IOException("Unsupported chain")
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_getTransactionCount","params":["$address","pending"]}"""
        val hex = rpc(rpc, body) ?: "0x0"
        return BigInteger(hex.removePrefix("0x"), 16)
    }

    /**
     * Returns the node's gas price in wei, parsed from hex like the balance.
     */
    suspend fun ethGasPrice(chainId: Int): BigInteger {
        val rpc = EVMRPCConfig.urlFor(chainId) ?: throw IOException("Unsupported chain")
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_gasPrice","params":[]}"""
        val hex = rpc(rpc, body) ?: "0x0"
        return BigInteger(hex.removePrefix("0x"), 16)
    }

    suspend fun ethEstimateGas(
        chainId: Int,
        from: String,
        to: String,
        data: String,
        valueWei: BigInteger = BigInteger.ZERO,
    ): BigInteger {
        val rpc = EVMRPCConfig.urlFor(chainId) ?: throw IOException("Unsupported chain")
        // A non-zero value is written as lowercase hex without leading zeros, e.g. 10^18 becomes
        // "0xde0b6b3a7640000".
        val value = if (valueWei == BigInteger.ZERO) "0x0" else "0x" + valueWei.toString(16)
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_estimateGas","params":[{"from":"$from","to":"$to","data":"0x${data.removePrefix("0x")}","value":"$value"}]}"""
        // Unlike the read methods, a missing estimate throws instead of defaulting to zero.
        val hex = rpc(rpc, body) ?: throw IOException("Gas estimation failed")
        return BigInteger(hex.removePrefix("0x"), 16)
    }

    suspend fun ethSendRawTransaction(chainId: Int, signedHex: String): String {
        val rpc = EVMRPCConfig.urlFor(chainId) ?: throw IOException("Unsupported chain")
        // The signed transaction is placed in the body exactly as given, with no prefix handling.
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_sendRawTransaction","params":["$signedHex"]}"""
        return rpc(rpc, body) ?: throw IOException("Empty tx hash")
    }

    /**
     * A reduced receipt holding only the outcome flag and the hash.
     */
    data class TransactionReceipt(
        val success: Boolean,
        val transactionHash: String,
    )

    /**
     * Receipts need their own envelope because the result here is a JSON object, not a hex string.
     */
    @JsonClass(generateAdapter = true)
    private data class RpcReceiptBody(
        @param:Json(name = "status") val status: String? = null,
        @param:Json(name = "transactionHash") val transactionHash: String? = null,
    )

    @JsonClass(generateAdapter = true)
    private data class RpcReceiptEnvelope(
        val result: RpcReceiptBody? = null,
        val error: RpcError? = null,
    )

    /** Public JSON-RPC receipt; status `0x1` means success. Null while mempool pending. */
    suspend fun ethGetTransactionReceipt(chainId: Int, txHash: String): TransactionReceipt? {
        val rpc = EVMRPCConfig.urlFor(chainId) ?: throw IOException("Unsupported chain")
        val body = """{"jsonrpc":"2.0","id":1,"method":"eth_getTransactionReceipt","params":["$txHash"]}"""
        /**
         * A null result, which nodes return for unknown or still-pending hashes, ends the lookup
         * with null.
         */
        val result = rpcReceiptResult(rpc, body) ?: return null
        val statusHex = result.status.orEmpty()
        /**
         * A receipt without a status is also treated as not yet available.
         */
        if (statusHex.isBlank()) return null
        /**
         * Falls back to the requested hash when the node omits it.
         */
        val hash = result.transactionHash.orEmpty().ifBlank { txHash }
        return TransactionReceipt(
            success = statusHex.equals("0x1", ignoreCase = true),
            transactionHash = hash,
        )
    }

    suspend fun waitForTransactionReceipt(
        chainId: Int,
        txHash: String,
        timeoutMs: Long = 120_000,
        pollIntervalMs: Long = 2_000,
    ): TransactionReceipt {
        // The deadline is wall-clock time checked before each poll. With the defaults this gives
        // roughly 60 polls, and a request started just before the deadline may finish after it.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            // A failed receipt (success false) is returned like a successful one. Exceptions from
            // the lookup are not retried and end the wait at once.
            ethGetTransactionReceipt(chainId, txHash)?.let { return it }
            delay(pollIntervalMs)
        }
        throw IOException("Transaction confirmation timeout: $txHash")
    }

    /**
     * Word n covers bytes n*32 up to n*32+31, e.g. word 2 is bytes 64..95. Out-of-range words give
     * zero, and the signum of 1 makes every word unsigned.
     */
    fun decodeUint256(hexData: String, wordIndex: Int): BigInteger {
        val bytes = Numeric.hexStringToByteArray(hexData.removePrefix("0x"))
        val start = wordIndex * 32
        if (bytes.size < start + 32) return BigInteger.ZERO
        return BigInteger(1, bytes.copyOfRange(start, start + 32))
    }

    fun decodeUint256Array(hexData: String): List<BigInteger> {
        val bytes = Numeric.hexStringToByteArray(hexData.removePrefix("0x"))
        if (bytes.size < 32) return emptyList()
        // The head word is the byte offset of the array within the data, typically 32.
        val arrayOffset = BigInteger(1, bytes.copyOfRange(0, 32)).toInt()
        return decodeDynamicUint256Array(hexData, arrayOffset)
    }

    /**
     * The length word sits at byteOffset and the elements follow it. For offset 32 and length 2,
     * the elements are at bytes 64 and 96. If the data ends early, the loop stops, so fewer items
     * than the declared length can come back.
     */
    fun decodeDynamicUint256Array(hexData: String, byteOffset: Int): List<BigInteger> {
        val bytes = Numeric.hexStringToByteArray(hexData.removePrefix("0x"))
        if (bytes.size < byteOffset + 32) return emptyList()
        val length = BigInteger(1, bytes.copyOfRange(byteOffset, byteOffset + 32)).toInt()
        return buildList {
            for (i in 0 until length) {
                val start = byteOffset + 32 + i * 32
                if (bytes.size < start + 32) break
                add(BigInteger(1, bytes.copyOfRange(start, start + 32)))
            }
        }
    }

    /** Dynamic tuple `(uint256[], uint256[])` — two dynamic arrays. */
    fun decodeTupleTwoUint256Arrays(hexData: String): Pair<List<BigInteger>, List<BigInteger>> {
        val bytes = Numeric.hexStringToByteArray(hexData.removePrefix("0x"))
        if (bytes.size < 64) return emptyList<BigInteger>() to emptyList()
        // Both offsets count from the start of the data. For example, a first array of two
        // elements at offset 64 puts the second array's offset at 64+32+2*32 = 160.
        val offset0 = BigInteger(1, bytes.copyOfRange(0, 32)).toInt()
        val offset1 = BigInteger(1, bytes.copyOfRange(32, 64)).toInt()
        return decodeDynamicUint256Array(hexData, offset0) to decodeDynamicUint256Array(hexData, offset1)
    }

    /** ABI decode `f(...) returns (tuple[] items)` where each tuple has [fieldCount] uint256 words. */
    fun decodeDynamicTupleArray(hexData: String, fieldCount: Int): List<List<BigInteger>> {
        if (fieldCount <= 0) return emptyList()
        val bytes = Numeric.hexStringToByteArray(hexData.removePrefix("0x"))
        if (bytes.size < 64) return emptyList()
        val arrayByteOffset = BigInteger(1, bytes.copyOfRange(0, 32)).toInt()
        // The byte offset is converted to a word index for decodeUint256. An offset that is not a
        // multiple of 32 is rounded down.
        val arrayBaseWordIndex = arrayByteOffset / 32
        // Rejects an offset that points past the last whole word.
        if (arrayBaseWordIndex >= bytes.size / 32) return emptyList()
        // Array length is clamped to 0..2000 entries.
        val length = BigInteger(1, bytes.copyOfRange(arrayBaseWordIndex * 32, arrayBaseWordIndex * 32 + 32))
            .min(BigInteger.valueOf(2000))
            .max(BigInteger.ZERO)
            .toInt()
        val out = mutableListOf<List<BigInteger>>()
        // Tuples with only uint256 fields are laid inline after the length word. With fieldCount 3
        // and base word 1, the first tuple is words 2..4 and the second is words 5..7. Words past
        // the end decode as zero, so short data yields zero-filled tuples rather than fewer
        // tuples.
        var word = arrayBaseWordIndex + 1
        repeat(length) {
            val tuple = buildList {
                repeat(fieldCount) {
                    add(decodeUint256(hexData, word))
                    word++
                }
            }
            out.add(tuple)
        }
        return out
    }

    fun decodeAddress(hexData: String, wordIndex: Int): String {
        val word = decodeUint256(hexData, wordIndex)
        // padStart restores the leading zeros that toString(16) drops, and takeLast keeps the low
        // 20 bytes. The result is lowercase without a checksum.
        return "0x${word.toString(16).padStart(40, '0').takeLast(40)}"
    }

    fun decodeBool(hexData: String, wordIndex: Int): Boolean {
        // Any non-zero word counts as true, and a missing word as false.
        return decodeUint256(hexData, wordIndex) != BigInteger.ZERO
    }

    /**
     * The response is closed by use. A non-2xx status throws with the whole body. A JSON-RPC error
     * throws with message, data and code joined by " — ", e.g. "execution reverted — code=3", or
     * with the first 300 body characters if all three fields are empty.
     */
    private suspend fun rpc(url: String, body: String): String? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .post(body.toRequestBody(jsonMedia))
            .build()
        okHttp.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("RPC ${response.code}: $text")
            val env = moshi.adapter(RpcEnvelope::class.java).fromJson(text)
            env?.error?.let { err ->
                val detail = listOfNotNull(
                    err.message?.trim()?.takeIf { it.isNotEmpty() },
                    err.data?.trim()?.takeIf { it.isNotEmpty() },
                    err.code?.let { "code=$it" },
                ).joinToString(" — ")
                throw IOException(detail.ifEmpty { "RPC error: ${text.take(300)}" })
            }
            env?.result
        }
    }

    /**
     * Follows the same request and error path as rpc, but decodes the result as a receipt object.
     */
    private suspend fun rpcReceiptResult(url: String, body: String): RpcReceiptBody? = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .post(body.toRequestBody(jsonMedia))
            .build()
        okHttp.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("RPC ${response.code}: $text")
            val env = moshi.adapter(RpcReceiptEnvelope::class.java).fromJson(text)
            env?.error?.let { err ->
                val detail = listOfNotNull(
                    err.message?.trim()?.takeIf { it.isNotEmpty() },
                    err.data?.trim()?.takeIf { it.isNotEmpty() },
                    err.code?.let { "code=$it" },
                ).joinToString(" — ")
                throw IOException(detail.ifEmpty { "RPC error: ${text.take(300)}" })
            }
            env?.result
        }
    }
}
