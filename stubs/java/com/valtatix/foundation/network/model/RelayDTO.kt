// Stand-in for the wallet-connection SDK's relay JSON-RPC models (com.valtatix.foundation), which no
// registry serves: the shapes the hand-written Moshi adapters beside them build and read.
package com.valtatix.foundation.network.model

import com.squareup.moshi.JsonClass

object RelayDTO {
    data class Error(val code: Long, val message: String)

    object BatchSubscribe {
        object Result {
            @JsonClass(generateAdapter = true)
            data class JsonRpcError(val jsonrpc: String = "2.0", val error: Error, val id: Long)
        }
    }

    object Publish {
        object Result {
            @JsonClass(generateAdapter = true)
            data class JsonRpcError(val jsonrpc: String = "2.0", val error: Error, val id: Long)
        }
    }

    object ProposeSession {
        @JsonClass(generateAdapter = true)
        data class Request(
            val id: Long = System.currentTimeMillis(),
            val jsonrpc: String = "2.0",
            val method: String = "proposeSession",
            val params: Params,
        ) {
            class Params
        }
    }

    object Subscribe {
        @JsonClass(generateAdapter = true)
        data class Request(
            val id: Long = System.currentTimeMillis(),
            val jsonrpc: String = "2.0",
            val method: String = "subscribe",
            val params: Params,
        ) {
            class Params
        }
    }
}
