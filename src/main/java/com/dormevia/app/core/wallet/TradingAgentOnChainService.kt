/*
 * Reads and transfers one fixed token contract on chain 56. The balance is fetched from [rpc] in
 * base units and converted to a Double. A transfer is encoded as an ERC-20 transfer call and
 * handed to [tx] to sign and send.
 */
package com.dormevia.app.core.wallet

import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import javax.inject.Singleton

@Singleton
class TradingAgentOnChainService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService
) {
    /**
     * A failed RPC read is reported as an exception, so it is never mistaken for an empty balance.
     */
    suspend fun fetchBSCUSDTBalance(address: String): Double {
        return try {
            val wei = rpc.balanceOf(
                chainId = 56,
                token = "0x55d398326f99059fF775485246999027B3197955",
                owner = address
            )
            EVMUtils.weiToEther(wei)
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so it still stops the coroutine instead of being
            // reported as a read failure.
            throw e
        } catch (e: Exception) {
            throw IllegalStateException("BSC USDT balance read failed", e)
        }
    }

    suspend fun transferUSDT(from: String, to: String, amount: Double, privateKeyHex: String?): String {
        val amountWei = EVMUtils.etherToWei(amount)
        // Send errors are not caught here and reach the caller.
        return tx.sendContractTransaction(from = from, chainId = 56,
            contractAddress = "0x55d398326f99059fF775485246999027B3197955",
            data = EVMABIEncoder.encodeERC20Transfer(to, amountWei), privateKeyHex = privateKeyHex)
    }
}
