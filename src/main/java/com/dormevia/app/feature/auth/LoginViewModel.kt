/*
 * Supplies the login screen with auth, OAuth session and wallet helpers, exposed as public fields
 * for callers to use directly, and records sign-in choices to analytics through the private
 * tracker.
 */
package com.dormevia.app.feature.auth

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.analytics.AnalyticsTracker
import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.auth.GoogleSignInHelper
import com.dormevia.app.core.auth.OAuthSession
import com.dormevia.app.core.auth.SocialAuthHelper
import com.dormevia.app.core.wallet.SecureWalletStorage
import com.dormevia.app.core.wallet.WalletConnectManager
import com.dormevia.app.core.wallet.WalletSigningSession
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class LoginViewModel @Inject constructor(
    val authRepository: AuthRepository,
    val googleSignIn: GoogleSignInHelper,
    val socialAuth: SocialAuthHelper,
    val oauthSession: OAuthSession,
    val walletConnect: WalletConnectManager,
    val signingSession: WalletSigningSession,
    val walletStorage: SecureWalletStorage,
    private val analytics: AnalyticsTracker,
) : ViewModel() {

    /**
     * Records the generic login under the provider name, then the social-choice event carrying
     * that same name.
     */
    fun trackSocialLogin(provider: String) {
        analytics.trackLogin(provider)
        analytics.track("signInSsocial_choose", mapOf("provider" to provider))
    }

    /**
     * The generic login records only "wallet", so the specific wallet type appears only in the
     * choice event.
     */
    fun trackWalletLogin(walletType: String) {
        analytics.track("connectwallet_choose", mapOf("wallet" to walletType))
        analytics.trackLogin("wallet")
    }

    fun trackWalletLoginSuccess(walletType: String) {
        analytics.track("connectwallet_success", mapOf("wallet" to walletType))
    }
}
