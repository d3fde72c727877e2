/*
 * Drives the wallet transaction service against an in-memory JSON-RPC stub and decodes what it
 * broadcasts. The interceptor answers with a fixed nonce, gas price and gas estimate and records
 * each raw transaction. A test can therefore sign locally with a known key, then check the decoded
 * fields and how the receipt status is handled.
 */
package com.dormevia.app.core.wallet

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.IOException
import java.math.BigInteger
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.web3j.crypto.Hash
import org.web3j.crypto.SignedRawTransaction
import org.web3j.crypto.TransactionDecoder
import org.web3j.utils.Numeric

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EVMWalletTransactionServiceTest {
    /**
     * Fixed private key; from is the address derived from it, used as the sender and compared with
     * the sender recovered from the signature.
     */
    private val key = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318"
    private val from = EVMWalletCrypto.addressFromPrivateKeyHex(key)
    private val token = "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad"
    /**
     * Filled by the stub on every eth_sendRawTransaction; JUnit makes a new instance per test, so
     * each test starts with it empty.
     */
    private val sent = mutableListOf<String>()

    /** Answers the JSON-RPC calls in memory; nothing leaves the test. */
    private fun service(receiptStatus: String): EVMWalletTransactionService {
        // The request body is read back and parsed as JSON to pick the answer by method name; any
        // other method throws, which fails the call.
        val okHttp = OkHttpClient.Builder().addInterceptor { chain ->
            val body = JSONObject(Buffer().also { chain.request().body!!.writeTo(it) }.readUtf8())
            val params = body.getJSONArray("params")
            // The hex answers in decimal are nonce 7, gas price 1,000,000,000 wei and estimate
            // 200,000. The broadcast answers with the Keccak hash of the raw bytes, and the
            // receipt echoes the hash it is asked about along with the status under test.
            val result: Any = when (body.getString("method")) {
                "eth_getTransactionCount" -> "0x7"
                "eth_gasPrice" -> "0x3b9aca00"
                "eth_estimateGas" -> "0x30d40"
                "eth_sendRawTransaction" -> params.getString(0).also { sent += it }.let { Hash.sha3(it) }
                "eth_getTransactionReceipt" -> JSONObject().put("status", receiptStatus).put("transactionHash", params.getString(0))
                else -> error("unexpected ${body.getString("method")}")
            }
            // Every answer is wrapped as a JSON-RPC 2.0 result with id 1.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(JSONObject().put("jsonrpc", "2.0").put("id", 1).put("result", result).toString()
                    .toResponseBody("application/json".toMediaType()))
                .build()
        }.build()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Preferences file for the signing session, kept under the Robolectric application's files
        // directory.
        val dataStore = PreferenceDataStoreFactory.create { File(app.filesDir, "tx-test.preferences_pb") }
        val walletConnect = WalletConnectManager(app)
        return EVMWalletTransactionService(
            EVMRPCClient(okHttp), SecureWalletStorage(app), walletConnect, WalletSigningSession(dataStore, walletConnect),
        )
    }

    @Test
    fun locallySignedTransactionDecodesToTheSentFields() = runBlocking {
        val data = EVMABIEncoder.encodeApprove("0x94b9865Ef26166fEBB7775d12d6dF23B51465040", "1000000000000000000")
        // Approve calldata goes to chain 56 with 10 wei of value and is signed in-process with the
        // key; status 0x1 makes the receipt succeed.
        val hash = service("0x1").sendContractTransaction(from, 56, token, data, BigInteger.TEN, privateKeyHex = key)

        // single() also checks that exactly one transaction was broadcast.
        val raw = sent.single()
        // The hash returned is the one the node reports for the broadcast bytes.
        assertEquals(Hash.sha3(raw), hash)
        val tx = TransactionDecoder.decode(raw) as SignedRawTransaction
        assertEquals(BigInteger.valueOf(7), tx.nonce)
        assertEquals(BigInteger.valueOf(1_000_000_000), tx.gasPrice)
        // 200,000 estimated, plus 30 %, raised to the 500,000 floor.
        assertEquals(BigInteger.valueOf(500_000), tx.gasLimit)
        assertEquals(token, tx.to)
        assertEquals(BigInteger.TEN, tx.value)
        // tx.data carries a 0x prefix that the encoder's output lacks.
        assertEquals(data, Numeric.cleanHexPrefix(tx.data))
        // The chain id is recovered from the signature's v value, so 56 shows it was signed for
        // that chain.
        assertEquals(56L, tx.chainId.toLong())
        // The sender is recovered from the signature and compared in lowercase, since checksum
        // casing may differ.
        assertEquals(from.lowercase(), tx.from.lowercase())
    }

    @Test
    fun revertedReceiptFailsAfterBroadcast() = runBlocking {
        // runCatching keeps the failure as a value so the broadcast count can still be checked
        // afterwards.
        val error = runCatching {
            service("0x0").sendContractTransaction(from, 56, token, EVMABIEncoder.encodePay(), privateKeyHex = key)
        }.exceptionOrNull()
        // A receipt status of 0x0 must surface as an IOException whose message starts with
        // "Transaction reverted".
        assertTrue(error is IOException && error.message!!.startsWith("Transaction reverted"))
        // Exactly one broadcast: the failure comes from the receipt after sending, not before.
        assertEquals(1, sent.size)
    }
}
