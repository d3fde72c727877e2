// Stand-in for the wallet-connection SDK's preview data (com.valtatix.appkit.ui), which no registry serves.
package com.valtatix.appkit.ui.previews

import com.valtatix.sign.engine.model.tvf.Wallet

val testWallets: List<Wallet> = listOf("Stand-in Wallet", "Browser Wallet", "Mobile Wallet", "Hardware Wallet")
    .map { Wallet(id = it, capabilities = null) }
