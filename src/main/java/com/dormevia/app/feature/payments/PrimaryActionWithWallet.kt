package com.dormevia.app.feature.payments

import com.dormevia.app.ui.util.PrivateKeyResolver

/**
 * Resolves the signing context for [walletAddress] through [PrivateKeyResolver]
 * and runs the primary action with the resolved address and key, falling back
 * to [walletAddress] and no key when nothing is resolved.
 */
internal suspend fun primaryActionWithWallet(
    walletAddress: String?,
    viewModel: AgentSubscriptionPurchaseViewModel,
    token: String?,
    pkResolver: PrivateKeyResolver,
) {
    // A null walletAddress skips the resolver, so primaryAction gets a null address and a null
    // key.
    val resolved = walletAddress?.let { pkResolver.resolveTransaction(it) }
    viewModel.primaryAction(
        resolved?.address ?: walletAddress,
        token,
        resolved?.privateKeyHex,
    )
}
