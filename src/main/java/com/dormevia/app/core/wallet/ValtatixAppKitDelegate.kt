/*
 * Bridges the AppKit wallet modal to the app. Each modal callback is re-emitted on a shared event
 * flow, and session approval or rejection is passed to the login service. The signing and
 * transaction functions turn a wallet round-trip into a suspend call. Each stores one callback in
 * pendingRequest, sends a JSON-RPC request through AppKit.request, then suspends. It resumes when
 * onSessionRequestResponse or onError invokes that callback, when the send path fails, or after 45
 * seconds. There is only one pending slot, so a second request started before the first resolves
 * replaces the first's callback.
 */
package com.dormevia.app.core.wallet

import android.util.Log
import com.valtatix.appkit.client.AppKit
import com.valtatix.appkit.client.Modal
import com.valtatix.appkit.client.models.request.Request
import java.math.BigInteger
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.json.JSONArray
import org.json.JSONObject

object ValtatixAppKitDelegate : AppKit.ModalDelegate {

    private const val TAG = "ValtatixAppKit"
    private const val REQUEST_TIMEOUT_MS = 45_000L
    /**
     * SupervisorJob keeps one failed emit from cancelling the others. Main.immediate runs the emit
     * inline when the callback already arrives on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * With no replay, events emitted while nobody collects are lost. Emitting inside launched
     * coroutines keeps the callbacks from blocking if a slow collector fills the 8-slot buffer.
     */
    private val _events = MutableSharedFlow<Modal.Model>(
        extraBufferCapacity = 8
    )
    val events: SharedFlow<Modal.Model> = _events.asSharedFlow()

    /**
     * Single slot for the in-flight wallet request. It is set before sending and cleared after a
     * response, an error, cancellation, or a failed send.
     */
    private var pendingRequest: ((Result<String>) -> Unit)? = null

    override fun onSessionApproved(approvedSession: Modal.Model.ApprovedSession) {
        scope.launch { _events.emit(approvedSession) }
        // A WalletConnect account such as "eip155:1:abc" yields "0xabc". An empty account list
        // yields a null address.
        val address = when (approvedSession) {
            is Modal.Model.ApprovedSession.CoinbaseSession -> approvedSession.address
            is Modal.Model.ApprovedSession.WalletConnectSession ->
                approvedSession.accounts.firstOrNull()?.let(::parseWalletConnectAccount)
        }
        val accounts = (approvedSession as? Modal.Model.ApprovedSession.WalletConnectSession)?.accounts
        Log.d(TAG, "Session approved, address=$address accounts=$accounts")
        ValtatixWalletLoginService.onSessionApproved(address)
    }

    private fun parseWalletConnectAccount(account: String): String {
        // With no colon, substringAfterLast returns the whole string, so a bare address passes
        // through unchanged.
        val address = account.substringAfterLast(':')
        return if (address.startsWith("0x")) address else "0x$address"
    }

    override fun onSessionRejected(rejectedSession: Modal.Model.RejectedSession) {
        scope.launch { _events.emit(rejectedSession) }
        ValtatixWalletLoginService.onSessionRejected(rejectedSession.reason)
    }

    override fun onSessionRequestResponse(response: Modal.Model.SessionRequestResponse) {
        scope.launch { _events.emit(response) }
        // A JsonRpcResult whose value is not a String invokes nothing. The slot is still cleared
        // below, so the waiting caller ends only by timeout.
        when (val result = response.result) {
            is Modal.Model.JsonRpcResponse.JsonRpcResult ->
                (result.result as? String)?.let { value -> pendingRequest?.invoke(Result.success(value)) }
            is Modal.Model.JsonRpcResponse.JsonRpcError ->
                pendingRequest?.invoke(Result.failure(IllegalStateException(result.message)))
        }
        // Cleared on every response so a later reply cannot resume a caller that has already
        // finished.
        pendingRequest = null
    }

    override fun onSessionUpdate(updatedSession: Modal.Model.UpdatedSession) {
        scope.launch { _events.emit(updatedSession) }
    }

    override fun onSessionEvent(sessionEvent: Modal.Model.SessionEvent) {
        scope.launch { _events.emit(sessionEvent) }
    }

    override fun onSessionEvent(sessionEvent: Modal.Model.Event) {
        scope.launch { _events.emit(sessionEvent) }
    }

    override fun onSessionDelete(deletedSession: Modal.Model.DeletedSession) {
        scope.launch { _events.emit(deletedSession) }
    }

    override fun onSessionExtend(session: Modal.Model.Session) {
        scope.launch { _events.emit(session) }
    }

    override fun onSessionAuthenticateResponse(sessionAuthenticateResponse: Modal.Model.SessionAuthenticateResponse) {
        scope.launch { _events.emit(sessionAuthenticateResponse) }
    }

    /**
     * SIWE authentication responses are neither emitted nor used to complete a request.
     */
    override fun onSIWEAuthenticationResponse(response: Modal.Model.SIWEAuthenticateResponse) = Unit

    override fun onProposalExpired(proposal: Modal.Model.ExpiredProposal) {
        scope.launch { _events.emit(proposal) }
    }

    override fun onRequestExpired(request: Modal.Model.ExpiredRequest) {
        scope.launch { _events.emit(request) }
    }

    override fun onConnectionStateChange(state: Modal.Model.ConnectionState) {
        scope.launch { _events.emit(state) }
    }

    override fun onError(error: Modal.Model.Error) {
        scope.launch { _events.emit(error) }
        // Any modal error fails whichever request is pending, whether or not it caused the error.
        pendingRequest?.invoke(Result.failure(error.throwable))
        pendingRequest = null
    }

    const val ETH_CHAIN_ID = "eip155:1"

    /**
     * If the wallet does not answer, withTimeout cancels after 45000 ms and throws
     * TimeoutCancellationException. The cancellation handler then clears the slot.
     */
    suspend fun requestPersonalSign(
        address: String,
        message: String,
        chainId: String = ETH_CHAIN_ID,
    ): String = withTimeout(REQUEST_TIMEOUT_MS) {
        // Fails fast with WalletSessionUnavailableException before any callback is stored.
        requireActiveSession()

        // The callback is stored before the request is sent, so a response arriving immediately
        // still finds it.
        suspendCancellableCoroutine { continuation ->
            pendingRequest = { result ->
                result
                    .onSuccess { continuation.resume(it) }
                    .onFailure { continuation.resumeWithException(it) }
            }
            continuation.invokeOnCancellation {
                pendingRequest = null
            }

            // For example, "hi" becomes bytes 0x68 0x69 and then "0x6869". The mask keeps negative
            // bytes as two hex digits instead of a sign-extended value.
            val hexMessage = message
                .toByteArray(Charsets.UTF_8)
                .joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xFF) }
                .let { "0x$it" }
            // Parameter order is the hex message first, then the signing address.
            val params = """["$hexMessage","$address"]"""

            Log.d(TAG, "Sending personal_sign for $address on $chainId")
            try {
                val request = Request(
                    method = "personal_sign",
                    params = params,
                    chainId = chainId,
                )
                // onSuccess only confirms the request was sent. The signature itself arrives later
                // through onSessionRequestResponse.
                AppKit.request(
                    request = request,
                    onSuccess = { result -> Log.d(TAG, "personal_sign sent: $result") },
                    onError = { error ->
                        Log.e(TAG, "personal_sign request failed", error)
                        pendingRequest = null
                        if (continuation.isActive) continuation.resumeWithException(asWalletRequestError(error))
                    },
                )
            } catch (t: Throwable) {
                pendingRequest = null
                // The isActive check avoids resuming a continuation twice when cancellation or
                // another path has already completed it.
                if (continuation.isActive) continuation.resumeWithException(asWalletRequestError(t))
            }
        }
    }

    private fun requireActiveSession() {
        // Any exception from the AppKit session or account lookup counts as no session.
        val hasSession = runCatching {
            AppKit.getSession() != null && AppKit.getAccount() != null
        }.getOrDefault(false)
        if (!hasSession) throw WalletSessionUnavailableException()
    }

    /**
     * Session errors are recognised only by message text, so wording changes in the library would
     * leave them unmapped.
     */
    private fun asWalletRequestError(thrown: Throwable): Throwable {
        val msg = thrown.message.orEmpty()
        return when {
            msg.contains("Session topic is missing", ignoreCase = true) -> WalletSessionUnavailableException(thrown)
            msg.contains("InvalidSession", ignoreCase = true) -> WalletSessionUnavailableException(thrown)
            else -> thrown
        }
    }

    suspend fun requestEthSendTransaction(
        from: String,
        chainId: Int,
        to: String,
        data: String,
        valueWei: BigInteger,
        gasLimit: BigInteger,
    ): String = withTimeout(REQUEST_TIMEOUT_MS) {
        requireActiveSession()

        suspendCancellableCoroutine { continuation ->
            pendingRequest = { result ->
                result
                    .onSuccess { continuation.resume(it) }
                    .onFailure { continuation.resumeWithException(it) }
            }
            continuation.invokeOnCancellation {
                pendingRequest = null
            }

            // "abcd" becomes "0xabcd". Already-prefixed data is kept as is.
            val normalizedData = if (data.startsWith("0x")) data else "0x${data.removePrefix("0x")}"
            // Quantities are sent as unpadded hex. Zero gives "0x0", 10^18 wei gives
            // "0xde0b6b3a7640000", and a gas limit of 21000 gives "0x5208".
            val valueHex = "0x" + valueWei.toString(16)
            val gasHex = "0x" + gasLimit.toString(16)
            // The transaction object is sent wrapped in a JSON array.
            val txObject = JSONObject().apply {
                put("from", from)
                put("to", to)
                put("data", normalizedData)
                put("value", valueHex)
                put("gas", gasHex)
            }
            val paramsArray = JSONArray().put(txObject)
            try {
                val request = Request(
                    method = "eth_sendTransaction",
                    params = paramsArray.toString(),
                    chainId = "eip155:$chainId",
                )
                AppKit.request(
                    request = request,
                    onSuccess = { _ -> },
                    onError = { error ->
                        pendingRequest = null
                        if (continuation.isActive) continuation.resumeWithException(asWalletRequestError(error))
                    },
                )
            } catch (t: Throwable) {
                pendingRequest = null
                if (continuation.isActive) continuation.resumeWithException(asWalletRequestError(t))
            }
        }
    }
}
