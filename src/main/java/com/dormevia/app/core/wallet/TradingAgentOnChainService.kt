package com.dormevia.app.core.wallet

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TradingAgentOnChainService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService
) {
    /**
     * Any exception becomes 0.0, so a failed RPC read looks the same as an empty balance.
     */
    suspend fun fetchBSCUSDTBalance(address: String): Double {
        return try {
            val wei = rpc.balanceOf(
                chainId = 56,
                token = "0x55d398326f99059fF775485246999027B3197955",
                owner = address
            )
            EVMUtils.weiToEther(wei)
        } catch (_: Exception) { 0.0 }
    }

    suspend fun transferUSDT(from: String, to: String, amount: Double, privateKeyHex: String?): String {
        // Uses etherToWei's default scale, unlike USDTStakingService, which passes the chain's
        // decimals.
        val amountWei = EVMUtils.etherToWei(amount)
        return tx.sendContractTransaction(from = from, chainId = 56,
            contractAddress = "0x55d398326f99059fF775485246999027B3197955",
            data = EVMABIEncoder.encodeERC20Transfer(to, amountWei), privateKeyHex = privateKeyHex)
    }
}
