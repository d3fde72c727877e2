/*
 * Reads ETH and staked-token balances on chain 1, sends staking deposits and reports finished
 * stakes to the wallet backend. The nested Provider enum holds each provider's contract addresses,
 * received-token symbol and swap link. Balance reads go through rpc and convert wei to ether.
 * Staking builds provider-specific calldata and sends the amount as value through tx. Balance
 * methods turn any exception into 0.0, so a failed read looks like an empty balance, while
 * stakeETH lets errors reach the caller. syncStake is a separate call, made once a transaction
 * hash exists.
 */
package com.dormevia.app.core.wallet

import com.dormevia.app.core.config.AppConfig
import com.dormevia.app.core.network.HttpClient
import java.io.IOException
import java.math.BigInteger
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONException
import org.json.JSONObject

@Singleton
class EthStakingService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService,
    private val http: HttpClient,
) {
    enum class Provider(val id: String, val label: String) {
        LIDO("lido", "Lido"),
        ROCKET_POOL("rocketpool", "Rocket Pool"),
        FRAX("frax", "Frax Finance");
        /**
         * For LIDO the stake contract and the staked-token contract are the same address, so
         * deposits and balance reads both go to that one contract.
         */
        val stakeContract: String get() = when (this) { LIDO -> "0xae7ab96520DE3A18E5e111B5EaAb095312D7fE84"; ROCKET_POOL -> "0xDD3f50F8A6CafbE9b31a427582963f465E745AF8"; FRAX -> "0x7Bc6bad540453360F744666D625fec0ee1320cA3"; }
        val stakedTokenContract: String get() = when (this) { LIDO -> "0xae7ab96520DE3A18E5e111B5EaAb095312D7fE84"; ROCKET_POOL -> "0xae78736Cd615f374D3085123A210448E74Fc6393"; FRAX -> "0xac3E018457B222d93114458476f3E3416Abbe38F"; }
        /**
         * A stored value shared by every entry, but fetchStakedBalance reads it only for LIDO.
         */
        val wstEthContract: String = "0x7f39C581F595B53c5cb19bD0b3f8dA6c935E2Ca0"
        val receiveToken: String get() = when (this) { LIDO -> "stETH"; ROCKET_POOL -> "rETH"; FRAX -> "sfrxETH"; }
        val dexUrl: String get() = when (this) { LIDO -> "https://curve.fi/#/ethereum/pools/steth/swap"; ROCKET_POOL -> "https://1inch.com/swap?src=1:rETH&dst=1:ETH"; FRAX -> "https://1inch.com/swap?src=1:0xac3e018457b222d93114458476f3e3416abbe38f&dst=1:ETH"; }
        /**
         * Only ROCKET_POOL has a nonzero floor, 0.01 ETH; stakeETH itself does not check this
         * value.
         */
        val minStakeAmount: Double get() = if (this == ROCKET_POOL) 0.01 else 0.0
        val syncProtocol: String get() = id
        companion object { val all: List<Provider> = entries }
    }

    /**
     * Every RPC read and every transaction in this class targets this chain ID.
     */
    private val mainnetChainId = 1

    suspend fun fetchETHBalance(address: String): Double {
        return try {
            val wei = rpc.ethGetBalance(mainnetChainId, address)
            EVMUtils.weiToEther(wei)
        } catch (e: Exception) { 0.0 }
    }

    suspend fun fetchStakedBalance(provider: Provider, address: String): Double {
        return try {
            var total = tokenBalance(provider.stakedTokenContract, address)
            // Lido balances may also be held as wstETH; take the larger of the two
            if (provider == Provider.LIDO) {
                // With 1.5 held in the first token and 2.0 in wstETH, the result is 2.0, not 3.5.
                total = maxOf(total, tokenBalance(provider.wstEthContract, address))
            }
            total
        } catch (e: Exception) { 0.0 }
    }

    /**
     * Providers are queried one after another; a failure yields 0.0 only for that provider's
     * entry.
     */
    suspend fun fetchAllStakedBalances(address: String): Map<Provider, Double> =
        Provider.all.associateWith { fetchStakedBalance(it, address) }

    @Throws(IOException::class, JSONException::class)
    suspend fun stakeETH(
        provider: Provider, from: String, amount: Double, privateKeyHex: String
    ): String {
        val amountWei = BigInteger(EVMUtils.etherToWei(amount))
        val data = when (provider) {
            Provider.LIDO -> EVMABIEncoder.encodeLidoSubmit()
            Provider.ROCKET_POOL -> EVMABIEncoder.encodeRocketPoolDeposit()
            // Only the FRAX calldata takes an argument, the sender's address.
            Provider.FRAX -> EVMABIEncoder.encodeFraxSubmitAndDeposit(from)
        }
        // The wei amount goes out as the transaction value to the provider's stake contract.
        return tx.sendContractTransaction(
            from, mainnetChainId, provider.stakeContract,
            data, amountWei, privateKeyHex
        )
    }

    /**
     * The amount string is forwarded unchanged, and the protocol field is the provider id.
     */
    suspend fun syncStake(provider: Provider, amount: String, txHash: String, userAddress: String, token: String) {
        val body = JSONObject()
            .put("action", "stake")
            .put("amount", amount)
            .put("chain", "ethereum")
            .put("protocol", provider.syncProtocol)
            .put("tokenSymbol", provider.receiveToken)
            .put("txHash", txHash)
            .put("userAddress", userAddress)
            .toString()
        http.post(AppConfig.walletAPI + "/wallets/ai-agent-eth-staking/sync/", body, token)
    }

    /**
     * Exceptions are not caught here; the public balance methods catch them.
     */
    private suspend fun tokenBalance(contract: String, address: String): Double {
        val wei = rpc.balanceOf(mainnetChainId, contract, address)
        return EVMUtils.weiToEther(wei)
    }
}
