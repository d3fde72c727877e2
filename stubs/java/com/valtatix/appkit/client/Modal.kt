// Stand-in for the wallet-connection SDK's modal models (com.valtatix.appkit), which no registry serves:
// what AppKit hands to its ModalDelegate, and the connected session and account.
package com.valtatix.appkit.client

object Modal {
    sealed class Model {
        sealed class ApprovedSession : Model() {
            data class CoinbaseSession(val address: String) : ApprovedSession()

            /** [accounts] are CAIP-10, e.g. "eip155:56:0xAb…". */
            data class WalletConnectSession(val accounts: List<String>) : ApprovedSession()
        }

        data class RejectedSession(val reason: String) : Model()

        data class SessionRequestResponse(val result: JsonRpcResponse) : Model()

        sealed class JsonRpcResponse : Model() {
            data class JsonRpcResult(val result: String) : JsonRpcResponse()
            data class JsonRpcError(val message: String?) : JsonRpcResponse()
        }

        data class Session(val topic: String, val account: Account) : Model()

        data class DeletedSession(val topic: String) : Model()

        data class Error(val throwable: Throwable) : Model()

        class UpdatedSession : Model()
        class SessionEvent : Model()
        class Event : Model()
        class SessionAuthenticateResponse : Model()
        class SIWEAuthenticateResponse
        class ExpiredProposal : Model()
        class ExpiredRequest : Model()
        class ConnectionState : Model()

        data class Account(val address: String, val chain: Chain)

        /** [id] is CAIP-2, e.g. "eip155:56"; [chainReference] is the part after the namespace. */
        data class Chain(val id: String) {
            val chainReference: String get() = id.substringAfter(':')
        }
    }
}
