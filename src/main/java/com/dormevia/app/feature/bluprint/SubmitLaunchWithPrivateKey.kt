/*
 * Looks up transaction context for a wallet and submits an agent launch with it, so callers need
 * only one suspend call.
 */
package com.dormevia.app.feature.bluprint

import com.dormevia.app.feature.agentbuilder.AgentSubscriptionViewModel
import com.dormevia.app.ui.util.PrivateKeyResolver

/**
 * Resolve transaction context and submit agent launch in one step.
 */
internal suspend fun submitLaunchWithPrivateKey(
    resolver: PrivateKeyResolver,
    wallet: String,
    model: AgentSubscriptionViewModel,
    agentId: String,
    tag: String,
) {
    val ctx = resolver.resolveTransaction(wallet)
    // A null ctx makes the wallet string itself the address and passes a null key to submitLaunch.
    val address = ctx?.address ?: wallet
    model.submitLaunch(agentId, address, tag, ctx?.privateKeyHex)
}
