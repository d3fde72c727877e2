package com.dormevia.app.core.wallet

import android.app.ActivityManager
import android.app.Application
import com.valtatix.wallet.StandInWallet
import java.io.IOException
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * MetaMask connection: sign-in by personal_sign and contract transactions, both approved in the
 * wallet ([StandInWallet]), which signs with its own key and broadcasts.
 */
object MetaMaskConnectService {

    data class LoginResult(val address: String, val message: String, val signature: String)

    private var application: Application? = null
    private var taskId: Int? = null
    @Volatile
    private var inForeground = false

    fun initialize(application: Application) {
        this.application = application
        StandInWallet.rpcUrlForChain = { chainId ->
            EVMRPCConfig.urlFor(chainId.toInt()) ?: throw IOException("Unsupported chain $chainId")
        }
    }

    fun onAppResumed(taskId: Int) {
        this.taskId = taskId
        inForeground = true
    }

    fun onAppPaused() {
        inForeground = false
    }

    /** The wallet's account signs the sign-in message for the default login chain. */
    suspend fun login(): LoginResult = walletRequest {
        val address = StandInWallet.address
        val message = EVMWalletCrypto.evmSignMessage(address)
        LoginResult(address, message, StandInWallet.personalSign(message))
    }

    /** Returns the hash of the transaction the wallet signed and broadcast. */
    suspend fun sendTransaction(
        fromAddress: String,
        chainId: Int,
        to: String,
        data: String,
        valueWei: BigInteger,
        gasLimit: BigInteger,
    ): String = walletRequest {
        StandInWallet.sendTransaction(chainId.toLong(), fromAddress, to, valueWei, "0x${data.removePrefix("0x")}", gasLimit)
    }

    /** Runs the wallet round trip off the main thread, then brings the app back if the wallet left it in the background. */
    private suspend fun <T> walletRequest(block: () -> T): T {
        val result = withContext(Dispatchers.IO) { block() }
        val id = taskId
        if (!inForeground && id != null) {
            runCatching { application?.getSystemService(ActivityManager::class.java)?.moveTaskToFront(id, 0) }
        }
        return result
    }
}
