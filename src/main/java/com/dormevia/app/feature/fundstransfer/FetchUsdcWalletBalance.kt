package com.dormevia.app.feature.fundstransfer

import com.dormevia.app.core.fundstransfer.DeFiContractConfig
import com.dormevia.app.core.wallet.DeFiDepositService

// Fetches the USDC wallet balance on one chain and pairs it with that chain.
internal suspend fun fetchUsdcWalletBalance(
    chain: DeFiContractConfig.USDCChain,
    service: DeFiDepositService,
    address: String,
): Pair<DeFiContractConfig.USDCChain, Double> {
    val balance = service.fetchUSDCWalletBalance(chain, address)
    // Returning the chain with its balance lets results build a chain-keyed map.
    return chain to balance
}
