/*
 * Reads and stakes USDT across the chains in USDTStakingContractConfig, each of which supplies its
 * chain ID, token contract, decimals and investment manager. Amounts move between Double token
 * units and base-unit strings using that chain's decimals. Staking first checks the manager's
 * allowance, approves through [approveUSDT] when it falls short, and only then sends the invest
 * call; the BSC overloads just fix the chain.
 */
package com.dormevia.app.core.wallet

import com.dormevia.app.core.fundstransfer.USDTStakingContractConfig
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class USDTStakingService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService
) {
    suspend fun fetchUSDTBalance(address: String): Double = fetchUSDTBalance(USDTStakingContractConfig.Chain.BSC, address)

    suspend fun fetchUSDTBalance(chain: USDTStakingContractConfig.Chain, address: String): Double {
        return try {
            val wei = rpc.balanceOf(chain.chainId, chain.usdtToken, address)
            EVMUtils.weiToEther(wei, chain.decimals)
        } catch (_: Exception) { 0.0 }
    }

    suspend fun fetchAllChainBalances(address: String): Map<USDTStakingContractConfig.Chain, Double> {
        // Chains are queried one after another, and the map holds one entry per chain in
        // Chain.all.
        return USDTStakingContractConfig.Chain.all.associateWith { chain -> fetchUSDTBalance(chain, address) }
    }

    suspend fun hasSufficientAllowance(chain: USDTStakingContractConfig.Chain, owner: String, amount: Double): Boolean {
        val required = EVMUtils.etherToWei(amount, chain.decimals)
        return tx.hasSufficientAllowance(chain.chainId, chain.usdtToken, owner, chain.investmentManager, required)
    }

    suspend fun approveUSDT(chain: USDTStakingContractConfig.Chain, from: String, privateKeyHex: String?, atLeastWei: String = "0"): String {
        // Grants a fixed 10,000-token allowance, e.g. 10,000 × 10^18 base units at 18 decimals, so
        // later stakes within it skip approval; a larger [atLeastWei] is granted in full.
        val approveWei = maxOf(atLeastWei.toBigInteger(), EVMUtils.etherToWei(USDTStakingContractConfig.PRE_APPROVE_AMOUNT, chain.decimals).toBigInteger()).toString()
        // The investment manager is the spender being approved, while the approve call itself goes
        // to the token contract.
        return tx.sendContractTransaction(from = from, chainId = chain.chainId, contractAddress = chain.usdtToken,
            data = EVMABIEncoder.encodeApprove(chain.investmentManager, approveWei), privateKeyHex = privateKeyHex)
    }

    suspend fun stakeUSDT(chain: USDTStakingContractConfig.Chain, from: String, amount: Double, privateKeyHex: String?): String {
        val amountWei = EVMUtils.etherToWei(amount, chain.decimals)
        val allowanceOk = tx.hasSufficientAllowance(chain.chainId, chain.usdtToken, from, chain.investmentManager, amountWei)
        // Passing amountWei makes the approval cover this stake even when it exceeds the preset
        // allowance.
        if (!allowanceOk) { approveUSDT(chain, from, privateKeyHex, atLeastWei = amountWei) }
        return tx.sendContractTransaction(from = from, chainId = chain.chainId, contractAddress = chain.investmentManager,
            data = EVMABIEncoder.encodeInvestmentInvest(amountWei), privateKeyHex = privateKeyHex)
    }

    suspend fun approveAndStake(from: String, amount: Double, privateKeyHex: String?): String {
        return stakeUSDT(USDTStakingContractConfig.Chain.BSC, from, amount, privateKeyHex)
    }
}
