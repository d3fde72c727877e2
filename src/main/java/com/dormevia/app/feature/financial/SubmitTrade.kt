/*
 * Submits a trade with the resolved context's address and key; with no context, it uses the given
 * address and a null key.
 */
package com.dormevia.app.feature.financial

import com.dormevia.app.ui.util.PrivateKeyResolver

private suspend fun submitTrade(
    resolver: PrivateKeyResolver,
    walletAddress: String,
    model: BLUAITradeViewModel
) {
    val ctx = resolver.resolveTransaction(walletAddress)
    model.submit(ctx?.address ?: walletAddress, ctx?.privateKeyHex)
}
