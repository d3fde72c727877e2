package com.dormevia.app.core.wallet

import android.content.Context
import java.math.BigInteger

object WalletConnectBridge {
    /**
     * Host-wired implementation that sends a transaction via the peer wallet session.
     * Returns the result string, or null if unsupported.
     */
    var sendHandler: (suspend (Context, String, Int, String, String, BigInteger, BigInteger) -> String?)? = null

    suspend fun sendTransaction(
        context: Context,
        from: String,
        chainId: Int,
        to: String,
        data: String,
        valueWei: BigInteger,
        gasLimit: BigInteger
    ): String {
        // A missing handler and a handler that returns null both end in the exception below; only
        // a non-null result is returned.
        sendHandler?.invoke(context, from, chainId, to, data, valueWei, gasLimit)?.let { return it }
        throw UnsupportedOperationException("WalletConnect tx not wired")
    }
}
