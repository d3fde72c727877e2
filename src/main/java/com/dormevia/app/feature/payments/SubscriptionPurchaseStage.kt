/*
 * Stages of a subscription purchase, declared from SELECT through PROCESSING to SUCCESS.
 */
package com.dormevia.app.feature.payments

enum class SubscriptionPurchaseStage {
    SELECT,
    CONNECT_WALLET,
    APPROVE,
    PURCHASE,
    PROCESSING,
    SUCCESS
}
