/*
 * Derives what a marketplace card shows from an agent's paywall, subscribe fee and the caller's
 * subscription flag.
 */
package com.dormevia.app.core.agents

import com.dormevia.app.core.network.WalletApi

/**
 * Computes the marketplace card state (access, price label, CTA label) for an agent.
 */
object AgentMarketplace {

    data class CardState(
        val hasAccess: Boolean,
        val priceLabel: String,
        val ctaLabel: String,
        val shouldOpenPurchaseModal: Boolean,
    )

    fun cardState(
        agent: WalletApi.ParticipantAgent,
        subscriptionActive: Boolean,
    ): CardState {
        val fee = agent.subscribeFee ?: 0.0
        val paywall = agent.paywall
        val accessMode = paywall?.accessMode?.lowercase().orEmpty()
        val hasAccess =
            paywall?.hasAccess == true ||
                paywall?.canUseNow == true ||
                subscriptionActive
        val requiresPayment =
            paywall?.requiresPayment == true ||
                accessMode in setOf("paid", "trial", "subscribed") ||
                fee > 0

        val priceLabel =
            when {
                // String.format uses the default locale, so the decimal separator can differ by
                // device.
                fee > 0 -> "$${String.format("%.2f", fee)}"
                accessMode == "free" -> "Free"
                !agent.priceLabel.isNullOrBlank() -> agent.priceLabel!!
                else -> "Free"
            }

        /**
         * Example: a null paywall with fee 0 gives "Free", "Use" and no modal. A fee of 4.5
         * without access gives "$4.50", "Subscribe" and opens the modal.
         */
        val canUseNow = hasAccess || accessMode == "free" || (!requiresPayment && fee <= 0)

        return CardState(
            hasAccess = canUseNow,
            priceLabel = priceLabel,
            ctaLabel = if (canUseNow) "Use" else "Subscribe",
            shouldOpenPurchaseModal = !canUseNow && requiresPayment,
        )
    }
}
