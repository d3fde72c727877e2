package com.dormevia.app.core.wallet

import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import javax.inject.Inject
import javax.inject.Singleton

/**
 * USDC DeFi deposit service.
 *
 * Flow: check existing allowance → approve the amount if needed →
 * deposit/mint into the protocol.
 */
@Singleton
class DeFiDepositService @Inject constructor(
    private val rpc: EVMRPCClient,
    private val tx: EVMWalletTransactionService,
) {
    /** USDC balance of [address] on [chain], as a human decimal; a failure is rethrown to the caller. */
    suspend fun fetchUSDCWalletBalance(chain: DeFiContractConfig.USDCChain, address: String): Double {
        val raw = rpc.balanceOf(chain.chainId, chain.usdcContract, address)
        return EVMUtils.weiToEther(raw, chain.decimals)
    }

    /** Deposit USDC into the chain's staking protocol. Returns the deposit tx hash. */
    suspend fun depositUSDC(
        from: String,
        chain: DeFiContractConfig.USDCChain,
        amount: Double,
        privateKeyHex: String,
    ): String {
        val amountInWei = EVMUtils.etherToWei(amount, chain.decimals)
        val spender = chain.stakingContract

        val hasAllowance = tx.hasSufficientAllowance(
            chain.chainId, chain.usdcContract, from, spender, amountInWei
        )
        if (!hasAllowance) {
            // Approves exactly this amount, not more, so a later deposit needs another approval
            // unless allowance is left over.
            val approveData = EVMABIEncoder.encodeApprove(spender, amountInWei)
            tx.sendContractTransaction(
                from, chain.chainId, chain.usdcContract, approveData, privateKeyHex = privateKeyHex
            )
        }

        // Any platform other than "Venus" gets the Fluid deposit encoding, with the sender as
        // receiver.
        fun resolveDepositData(): String = when (chain.platform) {
            "Venus" -> EVMABIEncoder.encodeVenusMint(amountInWei)
            else -> EVMABIEncoder.encodeFluidDeposit(amountInWei, from)
        }

        // The deposit goes to the same staking contract that was approved as spender, so the
        // allowance checked above is the one the protocol draws on.
        return tx.sendContractTransaction(
            from, chain.chainId, spender, resolveDepositData(), privateKeyHex = privateKeyHex
        )
    }
}
