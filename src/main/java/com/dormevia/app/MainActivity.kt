/*
 * Hosts the whole Compose UI in a single portrait activity and restores the signed-in session
 * before showing any screen. onCreate registers the wallet SDK, then three launched effects run.
 * The first defers wallet setup and launch-link handling until after the first frame. The second
 * restores a stored token and lifts the loading gate. The third reapplies the session each time
 * the token changes. Incoming links from launch or onNewIntent are routed to wallet, agent chat,
 * OAuth session or social sign-in handling, while onResume and onPause keep wallet services and
 * the token in step with the lifecycle.
 */
package com.dormevia.app

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.dormevia.app.core.notifications.PushNotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.lifecycle.lifecycleScope
import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.auth.OAuthSession
import com.dormevia.app.core.auth.SocialAuthHelper
import com.dormevia.app.core.auth.SocialLinkCoordinator
import com.dormevia.app.core.auth.SocialLinkService
import com.dormevia.app.core.crash.CrashlyticsTracker
import com.dormevia.app.core.navigation.AgentDeepLink
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.wallet.MetaMaskConnectService
import com.dormevia.app.core.wallet.ValtatixAppKitConfigurator
import com.dormevia.app.core.wallet.ValtatixWalletLoginService
import com.dormevia.app.core.wallet.WalletSigningSession
import com.dormevia.app.ui.navigation.DormeViaNavHost
import com.dormevia.app.ui.theme.DormeViaTheme
import com.valtatix.appkit.client.AppKit
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * On Android 13 and later, POST_NOTIFICATIONS is a runtime permission. This asks for it each time
 * the effect enters composition and refreshes the push token once the user grants it.
 */
@Composable
private fun PushPermissionEffect(push: PushNotificationManager) {
    val context = LocalContext.current
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) push.refreshToken()
    }

    LaunchedEffect(Unit) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            val ok = ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!ok) permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        // Runs without waiting for the permission answer, so the token is refreshed on every API
        // level whatever the user chooses.
        push.refreshToken()
    }
}

@Composable
private fun StartupLoadingScreen() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF050709)),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = Color(0xFF8C6CFF),
            strokeWidth = 2.dp
        )
    }
}

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var authRepository: AuthRepository
    @Inject lateinit var appState: AppState
    @Inject lateinit var crashlytics: CrashlyticsTracker
    @Inject lateinit var oauthSession: OAuthSession
    @Inject lateinit var pushNotificationManager: PushNotificationManager
    @Inject lateinit var signingSession: WalletSigningSession
    @Inject lateinit var socialAuth: SocialAuthHelper
    @Inject lateinit var socialLinkCoordinator: SocialLinkCoordinator
    @Inject lateinit var socialLinkService: SocialLinkService

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lock portrait before super.onCreate.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        crashlytics.setScreen("Splash")

        ValtatixAppKitConfigurator.configureIfNeeded(application)
        // register only runs when configuration succeeded, and any exception it throws is recorded
        // rather than ending startup.
        if (ValtatixAppKitConfigurator.isConfigured) {
            runCatching { AppKit.register(this) }
                .onFailure { crashlytics.recordException(it) }
        } else {
            crashlytics.log("AppKit.register skipped — configure failed")
        }

        enableEdgeToEdge()

        setContent {
            DormeViaTheme {
                // Stays false until the restore effect below finishes, so no screen is composed
                // against a half-restored session.
                var sessionInitialized by remember { mutableStateOf(false) }
                // Null here means both "no token" and "not read yet", which is why the token
                // effect waits for sessionInitialized.
                val accessToken by authRepository.accessToken.collectAsState(initial = null)

                LaunchedEffect(Unit) {
                    // Suspends until the next frame, so wallet service setup and launch-link
                    // handling happen after the first frame is drawn.
                    withFrameNanos { }
                    MetaMaskConnectService.initialize(application)
                    handleIncomingIntent(intent)
                }

                LaunchedEffect(Unit) {
                    // The token is read before restoring. Without one, no user is applied and only
                    // the loading gate is lifted.
                    val storedToken = authRepository.accessToken.first()
                    val restoredUser = authRepository.restoreSession()
                    if (!storedToken.isNullOrBlank()) {
                        signingSession.restore()
                        appState.applySession(restoredUser, storedToken)
                        authRepository.scheduleTokenRefresh()
                    }
                    // Set before the refresh, so the UI appears without waiting on the network.
                    // The refresh runs as a child of this effect.
                    sessionInitialized = true
                    if (!storedToken.isNullOrBlank()) {
                        launch {
                            authRepository.refreshAccessTokenIfNeeded()
                        }
                    }
                }

                // Keyed on the token, so it restarts after a login or refresh and brings
                // appState's user in line with the new token.
                LaunchedEffect(accessToken, sessionInitialized) {
                    if (!sessionInitialized) return@LaunchedEffect
                    if (accessToken.isNullOrBlank()) {
                        return@LaunchedEffect
                    }
                    val restored = authRepository.restoreSession()
                    signingSession.restore()
                    val session = appState.user.value
                    val tokenChanged = appState.accessToken.value != accessToken
                    val userUnchanged =
                        session?.sessionIdentity() != null &&
                            restored?.sessionIdentity() == session.sessionIdentity()
                    // The restored user is taken when the token changed, when appState has no
                    // identity, or when both identities match; a null restore always keeps the
                    // current user. For example, with user A in appState and an unchanged token, a
                    // restore returning B keeps A; a changed token takes B.
                    val user = when {
                        (tokenChanged || session?.sessionIdentity() == null || userUnchanged) &&
                            restored != null -> restored
                        else -> session
                    }
                    appState.applySession(user, accessToken)
                }

                // Push permission is only requested once a session state exists, and the nav host
                // is never composed before then.
                if (sessionInitialized) {
                    PushPermissionEffect(pushNotificationManager)
                    DormeViaNavHost(
                        appState = appState,
                        authRepository = authRepository,
                    )
                } else {
                    StartupLoadingScreen()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of `intent` see this link and not the one that
        // launched the activity.
        setIntent(intent)
        handleIncomingIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        MetaMaskConnectService.onAppResumed(taskId)
        ValtatixWalletLoginService.checkPendingSignIn()
        lifecycleScope.launch {
            // With no stored token, neither the refresh nor the unread count is requested.
            val token = authRepository.accessToken.first() ?: return@launch
            if (token.isNullOrBlank()) return@launch
            authRepository.refreshAccessTokenIfNeeded()
            pushNotificationManager.refreshUnreadCount()
        }
    }

    override fun onPause() {
        MetaMaskConnectService.onAppPaused()
        super.onPause()
    }

    private fun handleIncomingIntent(intent: Intent?) {
        // Checks run in order and the first match ends handling, so a link that matches several
        // routes goes only to the earliest one.
        val data = intent?.data ?: return
        val uriString = data.toString()
        // A match anywhere in the URI string, not just the scheme, sends the link to the wallet
        // SDK.
        if (uriString.contains("wc_ev")) {
            ValtatixAppKitConfigurator.handleDeepLink(uriString)
            return
        }

        // Https profile links are ignored here.
        if (data.scheme == "https" && data.host == "profile.company.example") {
            return
        }

        AgentDeepLink.parseAgentId(data)?.let { agentId ->
            appState.openAgentChat(agentId)
            return
        }

        // OAuth callbacks only come on this scheme. oauthSession gets first claim, and a true
        // result ends handling.
        if (data.scheme != "bluwhaleapp") return
        if (oauthSession.complete(data)) return

        val code = data.getQueryParameter("code") ?: return
        val provider = resolveOAuthProvider(data)

        lifecycleScope.launch {
            // A social-link flow in progress takes the code instead of sign-in. If the coordinator
            // rejects it, the pending link is cleared and no sign-in is attempted.
            if (socialLinkCoordinator.pendingPlatform != null) {
                val delivered = socialLinkCoordinator.deliverOAuthCallback(provider, code)
                if (!delivered) {
                    socialLinkCoordinator.clear()
                }
                return@launch
            }
            try {
                val result = socialAuth.exchangeSocialCode(provider, code)
                appState.applySession(result.user, result.accessToken)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed code exchange is recorded and leaves the user signed out.
                crashlytics.recordException(e)
            }
        }
    }

    /**
     * Picks the provider from the path alone, with discord checked first: "/oauth/discord" gives
     * "discord", "/auth/callback" gives "linkedin", and any other path, including an empty one,
     * gives "twitter".
     */
    private fun resolveOAuthProvider(data: Uri): String {
        val path = data.path.orEmpty()
        return when {
            path.contains("discord", ignoreCase = true) -> "discord"
            path.contains("callback", ignoreCase = true) -> "linkedin"
            else -> "twitter"
        }
    }
}
