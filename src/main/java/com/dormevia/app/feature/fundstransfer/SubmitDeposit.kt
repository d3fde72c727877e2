package com.dormevia.app.feature.fundstransfer

import com.dormevia.app.ui.util.PrivateKeyResolver

/** Resolves the signing key for [walletAddress] (null for external wallets), then deposits. */
internal suspend fun submitDeposit(
    pkResolver: PrivateKeyResolver,
    walletAddress: String?,
    viewModel: TradingAgentDepositViewModel,
    onSuccess: ((String) -> Unit)?,
) {
    viewModel.submit(pkResolver.resolve(walletAddress), onSuccess)
}
