/*
 * Pays a fee on chain 56 by calling pay on a fixed contract, first approving that contract to
 * spend the payment token when its allowance falls short.
 */
package com.dormevia.app.core.wallet

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AgentTickerPayment @Inject constructor(
    private val tx: EVMWalletTransactionService
) {
    suspend fun payTickerFee(from: String, localPrivateKeyHex: String?): String {
        val spender = "0x92f67c024d8CdDbeE582FC9EDF58d22348D090E3"
        val paymentToken = "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad"

        // Checks for just 1 wei, so any existing nonzero allowance skips approval.
        val hasAllowance = tx.hasSufficientAllowance(
            chainId = 56,
            token = paymentToken,
            owner = from,
            spender = spender,
            requiredWei = "1"
        )
        if (!hasAllowance) {
            // Grant the spender an unlimited allowance on the payment token
            val approveData = EVMABIEncoder.encodeApprove(spender, "ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff")
            // The approve result is discarded; localPrivateKeyHex, even null, goes to both sends.
            tx.sendContractTransaction(from, 56, paymentToken, approveData, privateKeyHex = localPrivateKeyHex)
        }

        val payData = EVMABIEncoder.encodePay()
        return tx.sendContractTransaction(from, 56, spender, payData, privateKeyHex = localPrivateKeyHex)
    }
}
