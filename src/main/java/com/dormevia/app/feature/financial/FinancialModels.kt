package com.dormevia.app.feature.financial

/**
 * Every value starts at 0.0. "total" is the only entry without a networkId; Sui and Movement are
 * flagged comingSoon.
 */
internal fun placeholderChainNetWorths(): List<ChainNetWorth> = listOf(
    ChainNetWorth(id = "total", name = "Total", networkId = null, value = 0.0),
    ChainNetWorth(id = "ethereum", name = "Ethereum", networkId = "chain-eth-v2", value = 0.0),
    ChainNetWorth(id = "bsc", name = "BNB Chain", networkId = "chain-bsc-v2", value = 0.0),
    ChainNetWorth(id = "arbitrum", name = "Arbitrum", networkId = "chain-arbitrum-v2", value = 0.0),
    ChainNetWorth(id = "sui", name = "Sui", networkId = "chain-sui-network", value = 0.0, comingSoon = true),
    ChainNetWorth(id = "etherlink", name = "Tezos / Etherlink", networkId = "chain-tezos-v2", value = 0.0),
    ChainNetWorth(id = "movement", name = "Movement", networkId = "chain-movement-v2", value = 0.0, comingSoon = true),
    ChainNetWorth(id = "okx", name = "OKX", networkId = "chain-ok-v2", value = 0.0)
)
