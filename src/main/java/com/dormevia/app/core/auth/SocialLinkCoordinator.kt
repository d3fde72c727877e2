/*
 * Tracks one pending social-link flow for the whole app. begin records the platform and drops any
 * stale callback. deliverOAuthCallback accepts a provider code only while a platform is pending
 * and publishes it on a StateFlow for observers. consumeCallback then takes that callback once.
 * consume drops only the platform, while clear resets both.
 */
package com.dormevia.app.core.auth

import com.dormevia.app.feature.account.SocialPlatform

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SocialLinkCoordinator @Inject constructor() {
    var pendingPlatform: SocialPlatform? = null
        private set
    private val _pendingCallback = MutableStateFlow<OAuthCallback?>(null)
    val pendingCallback: StateFlow<OAuthCallback?> = _pendingCallback.asStateFlow()

    fun begin(platform: SocialPlatform) {
        pendingPlatform = platform
        _pendingCallback.value = null
    }

    fun consume(): SocialPlatform? = pendingPlatform.also { pendingPlatform = null }

    fun clear() {
        pendingPlatform = null
        _pendingCallback.value = null
    }

    // Accepts the callback only while a link flow is pending.
    fun deliverOAuthCallback(provider: String, code: String): Boolean {
        if (pendingPlatform == null) return false
        // Clearing the platform before publishing means a repeated callback for the same flow
        // returns false.
        pendingPlatform = null
        _pendingCallback.value = OAuthCallback(provider, code)
        return true
    }

    fun consumeCallback(): OAuthCallback? {
        // When no callback is pending, this returns null and leaves the flow untouched.
        val cb = _pendingCallback.value ?: return null
        _pendingCallback.value = null
        return cb
    }

    data class OAuthCallback(val provider: String, val code: String)
}
