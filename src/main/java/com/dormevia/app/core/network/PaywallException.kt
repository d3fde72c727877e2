/*
 * Thrown to signal that a subscription is required, with a fixed message.
 */
package com.dormevia.app.core.network

class PaywallException : Exception("Subscription required")
