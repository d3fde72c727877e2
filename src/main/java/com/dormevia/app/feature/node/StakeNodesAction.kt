/*
 * Resolves the wallet's transaction context, then asks the view model to stake and initiate nodes.
 */
package com.dormevia.app.feature.node

import com.dormevia.app.ui.screens.node.NodeViewModel
import com.dormevia.app.ui.util.PrivateKeyResolver

internal suspend fun StakeNodesAction(resolver: PrivateKeyResolver, walletAddress: String, viewModel: NodeViewModel, amount: Int, lockPeriod: Int): Unit {
    val ctx = resolver.resolveTransaction(walletAddress)
    // A null context still proceeds, passing a null key.
    viewModel.stakeAndInitiateNodes(amount, lockPeriod, ctx?.privateKeyHex)
  }
