package com.dormevia.app.feature.financial

/**
 * Every value starts at 0.0. "total" is the only entry without an iconAsset; Sui and Movement are
 * flagged disabled.
 */
internal fun placeholderChainNetWorths(): List<ChainNetWorth> = listOf(
    ChainNetWorth(id = "total", title = "Total", iconAsset = null, netWorthUsd = 0.0),
    ChainNetWorth(id = "ethereum", title = "Ethereum", iconAsset = "chain-eth-v2", netWorthUsd = 0.0),
    ChainNetWorth(id = "bsc", title = "BNB Chain", iconAsset = "chain-bsc-v2", netWorthUsd = 0.0),
    ChainNetWorth(id = "arbitrum", title = "Arbitrum", iconAsset = "chain-arbitrum-v2", netWorthUsd = 0.0),
    ChainNetWorth(id = "sui", title = "Sui", iconAsset = "chain-sui-network", netWorthUsd = 0.0, disabled = true),
    ChainNetWorth(id = "etherlink", title = "Tezos / Etherlink", iconAsset = "chain-tezos-v2", netWorthUsd = 0.0),
    ChainNetWorth(id = "movement", title = "Movement", iconAsset = "chain-movement-v2", netWorthUsd = 0.0, disabled = true),
    ChainNetWorth(id = "okx", title = "OKX", iconAsset = "chain-ok-v2", netWorthUsd = 0.0)
)
