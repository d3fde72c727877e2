// Stand-in for the external wallet app (the one AppKit connects to, and MetaMask) that no registry serves:
// one web3j key in this process that signs messages and signs and broadcasts transactions over JSON-RPC.
package com.valtatix.wallet

import com.dormevia.app.di.DormeviaServer
import java.io.IOException
import java.math.BigInteger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.web3j.crypto.Credentials
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Hash
import org.web3j.crypto.Keys
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.Sign
import org.web3j.crypto.TransactionEncoder
import org.web3j.utils.Numeric

object StandInWallet {

    private val credentials = Credentials.create(ECKeyPair.create(Hash.sha3("dormevia stand-in wallet".toByteArray())))

    /** Checksummed address of the wallet's key. */
    val address: String = Keys.toChecksumAddress(credentials.address)

    /** JSON-RPC endpoint of an EIP-155 chain id; the app sets it. */
    var rpcUrlForChain: (Long) -> String = { throw IllegalStateException("No JSON-RPC endpoint for chain $it") }

    /** Follows the app's dormevia.server setting, as the app's own client does. */
    private val http = OkHttpClient.Builder().addInterceptor(DormeviaServer).build()

    /** EIP-191 personal_sign of the UTF-8 [message]: 0x-hex r, s, v (27/28). */
    fun personalSign(message: String): String = personalSign(message.toByteArray())

    internal fun personalSign(message: ByteArray): String {
        val sig = Sign.signPrefixedMessage(message, credentials.ecKeyPair)
        return Numeric.toHexString(sig.r + sig.s + sig.v)
    }

    /**
     * Signs a legacy EIP-155 transaction from this wallet's key and broadcasts it; returns the tx hash.
     * Without [gasLimit] the chain's estimate is used.
     */
    fun sendTransaction(
        chainId: Long,
        from: String,
        to: String,
        valueWei: BigInteger,
        data: String,
        gasLimit: BigInteger? = null,
    ): String {
        require(from.equals(address, ignoreCase = true)) { "Unknown account $from" }
        val nonce = Numeric.toBigInt(rpc(chainId, "eth_getTransactionCount", JSONArray().put(address).put("pending")))
        val gasPrice = Numeric.toBigInt(rpc(chainId, "eth_gasPrice", JSONArray()))
        val gas = gasLimit ?: Numeric.toBigInt(
            rpc(
                chainId, "eth_estimateGas",
                JSONArray().put(JSONObject().put("from", address).put("to", to).put("data", data).put("value", Numeric.toHexStringWithPrefix(valueWei)))
            )
        )
        val tx = RawTransaction.createTransaction(nonce, gasPrice, gas, to, valueWei, data)
        val signed = TransactionEncoder.signMessage(tx, chainId, credentials)
        return rpc(chainId, "eth_sendRawTransaction", JSONArray().put(Numeric.toHexString(signed)))
    }

    private fun rpc(chainId: Long, method: String, params: JSONArray): String {
        val body = JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", params)
        val request = okhttp3.Request.Builder()
            .url(rpcUrlForChain(chainId))
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("$method: HTTP ${response.code}")
            val json = JSONObject(response.body!!.string())
            json.optJSONObject("error")?.let { throw IOException("$method: ${it.optString("message")}") }
            return json.getString("result")
        }
    }
}
