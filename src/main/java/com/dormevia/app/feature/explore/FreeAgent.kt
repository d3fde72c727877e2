package com.dormevia.app.feature.explore

import com.dormevia.app.core.network.WalletApi.ParticipantAgent

/** An agent that asks for no payment: no subscription fee and no paywall demanding one. */
internal val ParticipantAgent.isFreeAgent: Boolean
    get() = (subscribeFee ?: 0.0) <= 0.0 &&
        paywall?.requiresPayment != true &&
        paywall?.accessMode?.lowercase() !in setOf("paid", "trial", "subscribed")
