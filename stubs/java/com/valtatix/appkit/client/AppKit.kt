// Stand-in for the wallet-connection SDK's AppKit client (com.valtatix.appkit), which no registry serves.
// The wallet on the other side is StandInWallet in this process: the connect screen of appKitGraph approves
// or rejects the session, and requests are answered on a background thread through the ModalDelegate.
package com.valtatix.appkit.client

import androidx.activity.ComponentActivity
import com.valtatix.appkit.client.models.request.Request
import com.valtatix.appkit.client.models.request.SentRequestResult
import com.valtatix.wallet.StandInWallet
import java.util.UUID
import java.util.concurrent.Executors
import org.json.JSONArray
import org.web3j.utils.Numeric

object AppKit {

    interface ModalDelegate {
        fun onSessionApproved(approvedSession: Modal.Model.ApprovedSession)
        fun onSessionRejected(rejectedSession: Modal.Model.RejectedSession)
        fun onSessionRequestResponse(response: Modal.Model.SessionRequestResponse)
        fun onSessionUpdate(updatedSession: Modal.Model.UpdatedSession)
        fun onSessionEvent(sessionEvent: Modal.Model.SessionEvent)
        fun onSessionEvent(sessionEvent: Modal.Model.Event)
        fun onSessionDelete(deletedSession: Modal.Model.DeletedSession)
        fun onSessionExtend(session: Modal.Model.Session)
        fun onSessionAuthenticateResponse(sessionAuthenticateResponse: Modal.Model.SessionAuthenticateResponse)
        fun onSIWEAuthenticationResponse(response: Modal.Model.SIWEAuthenticateResponse)
        fun onProposalExpired(proposal: Modal.Model.ExpiredProposal)
        fun onRequestExpired(request: Modal.Model.ExpiredRequest)
        fun onConnectionStateChange(state: Modal.Model.ConnectionState)
        fun onError(error: Modal.Model.Error)
    }

    /** The chain a newly approved session's account is on. */
    private const val SESSION_CHAIN = "eip155:56"

    @Volatile
    private var delegate: ModalDelegate? = null

    @Volatile
    private var current: Modal.Model.Session? = null

    private val wallet = Executors.newSingleThreadExecutor { Thread(it, "stand-in-wallet").apply { isDaemon = true } }

    fun setDelegate(delegate: ModalDelegate) {
        this.delegate = delegate
    }

    /** The wallet answers in this process, so there are no wallet-app results for the activity to route. */
    @Suppress("UNUSED_PARAMETER")
    fun register(activity: ComponentActivity) = Unit

    @get:JvmName("session")
    val session: Modal.Model.Session? get() = current

    @get:JvmName("account")
    val account: Modal.Model.Account? get() = current?.account

    fun getSession(): Modal.Model.Session? = current

    fun getAccount(): Modal.Model.Account? = current?.account

    /**
     * Always grants one account, StandInWallet's address on eip155:56, whereas in the SDK the
     * connected wallet decides which accounts and chains it approves.
     */
    internal fun approveSession() {
        val account = Modal.Model.Account(StandInWallet.address, Modal.Model.Chain(SESSION_CHAIN))
        current = Modal.Model.Session(UUID.randomUUID().toString(), account)
        delegate?.onSessionApproved(Modal.Model.ApprovedSession.WalletConnectSession(listOf("$SESSION_CHAIN:${account.address}")))
    }

    internal fun rejectSession() {
        delegate?.onSessionRejected(Modal.Model.RejectedSession("User rejected the session"))
    }

    /** Ends the session; it cannot fail here, so [onError] is never called. */
    fun disconnect(onSuccess: () -> Unit, @Suppress("UNUSED_PARAMETER") onError: (Throwable) -> Unit) {
        val ended = current
        current = null
        ended?.let { delegate?.onSessionDelete(Modal.Model.DeletedSession(it.topic)) }
        onSuccess()
    }

    /** Sends [request] to the wallet; its answer reaches the delegate's onSessionRequestResponse. */
    fun request(request: Request, onSuccess: (SentRequestResult) -> Unit, onError: (Throwable) -> Unit) {
        if (current == null) return onError(IllegalStateException("Session topic is missing"))
        onSuccess(SentRequestResult(request.method, request.chainId))
        wallet.execute {
            val result = try {
                Modal.Model.JsonRpcResponse.JsonRpcResult(answer(request))
            } catch (e: Exception) {
                Modal.Model.JsonRpcResponse.JsonRpcError(e.message ?: e.toString())
            }
            delegate?.onSessionRequestResponse(Modal.Model.SessionRequestResponse(result))
        }
    }

    /**
     * Only personal_sign and eth_sendTransaction are answered here, and any other method comes
     * back as a JsonRpcError; the SDK instead passes any method on to the connected wallet.
     */
    private fun answer(request: Request): String {
        val params = JSONArray(request.params)
        return when (request.method) {
            "personal_sign" -> {
                val message = params.getString(0)
                StandInWallet.personalSign(
                    if (Numeric.containsHexPrefix(message)) Numeric.hexStringToByteArray(message) else message.toByteArray()
                )
            }
            "eth_sendTransaction" -> {
                val tx = params.getJSONObject(0)
                StandInWallet.sendTransaction(
                    chainId = request.chainId.substringAfter(':').toLong(),
                    from = tx.getString("from"),
                    to = tx.getString("to"),
                    valueWei = Numeric.toBigInt(tx.optString("value", "0x0")),
                    data = tx.optString("data", "0x"),
                    gasLimit = tx.optString("gas").takeIf { it.isNotEmpty() }?.let(Numeric::toBigInt),
                )
            }
            else -> throw UnsupportedOperationException("Unsupported method ${request.method}")
        }
    }
}
