package com.dormevia.app.feature.fundstransfer

import com.dormevia.app.ui.util.PrivateKeyResolver
import com.dormevia.app.ui.util.WalletTransactionContext

// The private key is only resolved when both a wallet address and a resolver are available.
suspend fun submitFundsTransfer(
    walletAddress: String?,
    viewModel: FundsTransferViewModel,
    privateKeyResolver: PrivateKeyResolver?,
) {
    // A null address, resolver or resolved context still calls submit, passing null.
    val resolved: WalletTransactionContext? = walletAddress?.let { privateKeyResolver?.resolveTransaction(it) }
    viewModel.submit(resolved?.privateKeyHex)
}
