/*
 * Talks to a wallet transfer backend at AppConfig.walletProfileAPI through the injected
 * HttpClient, marking every request as user_type=consumer. The read calls list chains and
 * balances. The write calls build a JSON body with org.json, post it with the caller's token and
 * decode the reply into the nested Moshi types. A transfer takes two calls in order:
 * initiateTransfer returns a transfer_session_id, which verifyAndExecute later sends along with
 * the OTP code.
 */
package com.dormevia.app.core.network

import com.dormevia.app.core.config.AppConfig
import com.squareup.moshi.JsonClass
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class WalletTransferApi @Inject constructor(private val http: HttpClient) {

    /**
     * Property names are snake_case, so Moshi's generated adapter matches the JSON keys without
     * extra annotations.
     */
    @JsonClass(generateAdapter = true)
    data class Chain(
        val chain_id: Int,
        val name: String,
        val native_token: String? = null,
        val explorer: String? = null
    )

    /**
     * decimals falls back to 18 when the reply leaves it out, and balances are kept as strings
     * rather than parsed numbers.
     */
    @JsonClass(generateAdapter = true)
    data class TokenBalance(
        val token_address: String? = null,
        val token_symbol: String,
        val token_name: String? = null,
        val decimals: Int = 18,
        val balance: String,
        val balance_formatted: String,
        val usd_value: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class GasEstimateResponse(
        val gas_limit: Int? = null,
        val gas_price: String? = null,
        val gas_price_gwei: String? = null,
        val estimated_fee_eth: String? = null,
        val estimated_fee_usd: String? = null
    )

    /**
     * transfer_session_id is the only required field, and it is the value verifyAndExecute must
     * later be given.
     */
    @JsonClass(generateAdapter = true)
    data class InitiateResponse(
        val transfer_session_id: String,
        val expires_at: String? = null,
        val estimated_gas_fee: String? = null,
        val total_amount: String? = null,
        val message: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class VerifyResponse(
        val success: Boolean? = null,
        val tx_hash: String? = null,
        val transfer_id: String? = null,
        val message: String? = null
    )

    /**
     * The lists are nullable so that a reply without the key still decodes, and the fetch methods
     * turn null into an empty list with orEmpty.
     */
    @JsonClass(generateAdapter = true) data class ChainsResponse(val chains: List<Chain>? = null)
    @JsonClass(generateAdapter = true) data class BalanceResponse(val balances: List<TokenBalance>? = null)

    /**
     * Unlike the other calls, this one sends no token and passes user_type as a map instead of
     * putting it in the URL.
     */
    suspend fun fetchChains(): List<Chain> =
        http.decode<ChainsResponse>(http.get(AppConfig.walletProfileAPI, "/wallets/transfer/chains", mapOf("user_type" to "consumer"))).chains.orEmpty()

    suspend fun fetchBalances(token: String, chainId: Int): List<TokenBalance> {
        val body = JSONObject().apply {
            put("chain_id", chainId)
            // Sends an explicit JSON null, so the token_addresses key is present with a null value
            // rather than left out.
            put("token_addresses", JSONObject.NULL)
        }.toString()
        val url = AppConfig.walletProfileAPI + "/wallets/transfer/balance/?user_type=consumer"
        return http.decode<BalanceResponse>(http.post(url, body, token)).balances.orEmpty()
    }

    suspend fun estimateGas(token: String, chainId: Int, toAddress: String, amount: String, tokenAddress: String?): GasEstimateResponse {
        val body = JSONObject().apply {
            put("chain_id", chainId)
            put("to_address", toAddress)
            put("amount", amount)
            // When tokenAddress is null the key is left out entirely, unlike token_addresses in
            // fetchBalances.
            if (tokenAddress != null) put("token_address", tokenAddress)
        }.toString()
        val url = AppConfig.walletProfileAPI + "/wallets/transfer/estimate-gas/?user_type=consumer"
        return http.decode(http.post(url, body, token))
    }

    suspend fun initiateTransfer(token: String, chainId: Int, toAddress: String, amount: String, tokenAddress: String?): InitiateResponse {
        val body = JSONObject().apply {
            put("chain_id", chainId)
            put("to_address", toAddress)
            put("amount", amount)
            if (tokenAddress != null) put("token_address", tokenAddress)
        }.toString()
        val url = AppConfig.walletProfileAPI + "/wallets/transfer/initiate/?user_type=consumer"
        return http.decode(http.post(url, body, token))
    }

    /**
     * sessionId must be the transfer_session_id from initiateTransfer. Every reply field is
     * nullable, so a reply missing success or tx_hash still decodes.
     */
    suspend fun verifyAndExecute(token: String, sessionId: String, otpCode: String): VerifyResponse {
        val body = JSONObject().apply {
            put("transfer_session_id", sessionId)
            put("otp_code", otpCode)
        }.toString()
        val url = AppConfig.walletProfileAPI + "/wallets/transfer/verify-and-execute/?user_type=consumer"
        return http.decode(http.post(url, body, token))
    }

}
