/*
 * Collects a wallet's USDC lending positions and sends withdrawals from them. fetchUSDCPositions
 * queries the earnings URL of each FluidChain entry over HTTP and a fixed Venus contract over RPC,
 * then turns every non-zero balance into a WithdrawPosition. withdrawUSDC takes one of those
 * positions and uses its platform and chainType to pick the Venus redeem call or the Fluid vault
 * withdraw, then signs and sends it through the transaction service. Read failures come back as
 * null rather than exceptions, so a failed lookup looks the same as an empty position.
 */
package com.dormevia.app.core.wallet

import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.network.InvestmentApi
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.math.BigInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException

@Singleton
class FluidStakingService @Inject constructor(
    private val okHttp: OkHttpClient,
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService,
) {
    /**
     * Only totalAssets is read, as a string in the vault's smallest units. fetchFluidPosition
     * scales it by chain.decimals.
     */
    @JsonClass(generateAdapter = true)
    data class FluidEarnings(val totalAssets: String? = null)

    @JsonClass(generateAdapter = true)
    data class FluidEarningsDetail(
        val totalAssets: String? = null,
        val earnings: String? = null,
    )

    suspend fun fetchFluidEarnings(
        chain: DeFiContractConfig.FluidChain,
        address: String,
    ): FluidEarningsDetail? = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(chain.earningsUrl(address)).get().build()
        runCatching {
            // Returns null when the status is not 2xx. It also returns null when the body is
            // missing, because an empty string fails to parse. Any thrown error is caught by
            // runCatching and becomes null as well.
            okHttp.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return@use null
                val body = resp.body?.string().orEmpty()
                Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(FluidEarningsDetail::class.java).fromJson(body)
            }
        }.getOrNull()
    }

    /**
     * Wallet-ийн идэвхтэй USDC (fUSDC + Venus) байрлалуудыг withdraw жагсаалтад оруулах.
     */
    suspend fun fetchUSDCPositions(address: String): List<InvestmentApi.WithdrawPosition> {
        val positions = mutableListOf<InvestmentApi.WithdrawPosition>()
        DeFiContractConfig.FluidChain.entries.forEach { chain ->
            fetchFluidPosition(chain, address)?.let { positions.add(it) }
        }
        fetchVenusPosition(address)?.let { positions.add(it) }
        // The list is never empty. With no live positions, it holds one placeholder with a zero
        // amount.
        return if (positions.isEmpty()) {
            listOf(
                InvestmentApi.WithdrawPosition(
                    id = "usdc-bsc-placeholder",
                    chain = "bsc",
                    investmentId = null,
                    totalAmount = 0.0,
                    isPlaceholder = true,
                    token = "USDC",
                ),
            )
        } else {
            // Largest balance first. Amounts from different chains are compared as plain doubles.
            positions.sortedByDescending { it.totalAmount }
        }
    }

    @Throws(IOException::class, JSONException::class)
    suspend fun withdrawUSDC(
        from: String,
        position: InvestmentApi.WithdrawPosition,
        amount: Double,
        privateKeyHex: String,
    ): String {
        // error throws IllegalStateException if either field is null. A position without a
        // platform or chainType cannot be withdrawn.
        val platform = position.platform ?: error("Invalid USDC position")
        val chainId = position.chainType ?: error("Invalid USDC position")

        // Venus is handled only when the chain is bsc. Any other combination falls through to the
        // Fluid chain lookup.
        if (platform == "Venus" && chainId == "bsc") {
            // Venus amounts are always scaled by 18 decimals, whatever token decimals the chain
            // uses.
            val wei = EVMUtils.etherToWei(amount, 18)
            val data = EVMABIEncoder.encodeVenusRedeemUnderlying(wei)
            return tx.sendContractTransaction(
                from,
                56,
                "0xecA88125a5ADbe82614ffC12D0DB554E2e2867C8",
                data,
                privateKeyHex = privateKeyHex,
            )
        }

        // Matches chainType against FluidChain.id. An id with no match throws.
        val chain = DeFiContractConfig.FluidChain.entries.firstOrNull { it.id == chainId }
            ?: error("Unsupported chain")
        val wei = EVMUtils.etherToWei(amount, chain.decimals)
        // The sender address is passed as both the second and third argument.
        val data = EVMABIEncoder.encodeFluidWithdraw(wei, from, from)
        return tx.sendContractTransaction(from, chain.chainId, chain.fluidVault, data, privateKeyHex = privateKeyHex)
    }

    private suspend fun fetchFluidPosition(
        chain: DeFiContractConfig.FluidChain,
        address: String,
    ): InvestmentApi.WithdrawPosition? = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(chain.earningsUrl(address)).get().build()
        runCatching {
            okHttp.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return@use null
                val body = resp.body?.string().orEmpty()
                val parsed = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(FluidEarnings::class.java).fromJson(body)
                    ?: return@use null
                // A missing or non-numeric totalAssets becomes 0.0 and is dropped by the check
                // below. For example, "2500000" with 6 decimals gives 2.5.
                val raw = parsed.totalAssets?.toDoubleOrNull() ?: 0.0
                val amount = raw / 10.0.pow(chain.decimals)
                if (amount <= 0) return@use null
                InvestmentApi.WithdrawPosition(
                    id = "usdc-fluid-${chain.id}",
                    chainType = chain.id,
                    investmentId = null,
                    totalAmount = amount,
                    isPlaceholder = false,
                    token = "USDC",
                    platform = "Fluid",
                    chain = chain.id,
                )
            }
        }.getOrNull()
    }

    private suspend fun fetchVenusPosition(address: String): InvestmentApi.WithdrawPosition? {
        return try {
            val result = rpc.ethCall(
                56,
                "0xecA88125a5ADbe82614ffC12D0DB554E2e2867C8",
                EVMABIEncoder.encodeGetAccountSnapshot(address),
            )
            // The account snapshot is read as uint256 words. Word 0 must be zero, word 1 is the
            // vToken balance and word 3 is the exchange rate.
            val error = rpc.decodeUint256(result, 0)
            if (error != BigInteger.ZERO) return null
            val vTokenBalance = rpc.decodeUint256(result, 1)
            if (vTokenBalance <= BigInteger.ZERO) return null
            val exchangeRate = rpc.decodeUint256(result, 3)
            val scale = BigInteger.TEN.pow(18)
            // The balance times the rate is divided by 10^18. For example, a balance of 5×10^18 at
            // a rate of 2×10^17 gives 10^18 underlying units.
            val underlying = vTokenBalance.multiply(exchangeRate).divide(scale)
            val usdc = EVMUtils.weiToEther(underlying, 18)
            if (usdc <= 0) return null
            InvestmentApi.WithdrawPosition(
                id = "usdc-venus-bsc",
                chainType = "bsc",
                investmentId = null,
                totalAmount = usdc,
                isPlaceholder = false,
                token = "USDC",
                platform = "Venus",
                chain = "bsc",
            )
        } catch (e: Exception) {
            // Any RPC or decoding failure is swallowed, so the position is simply left out of the
            // list.
            null
        }
    }
}
