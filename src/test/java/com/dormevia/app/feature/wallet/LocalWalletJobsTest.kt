package com.dormevia.app.feature.wallet

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dormevia.app.LocalServerUiTest
import com.dormevia.app.MainActivity
import com.dormevia.app.smoke.TestKeyStore
import java.time.Duration
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

/** A private key imported from login signs in with it, then is renamed, revealed and deleted among the local wallets. */
@RunWith(RobolectricTestRunner::class)
class LocalWalletJobsTest : LocalServerUiTest() {
    private val key = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318"

    @Before
    fun deviceWithBiometrics() {
        TestKeyStore.install()
        val biometrics = ApplicationProvider.getApplicationContext<Context>().getSystemService(BiometricManager::class.java)
        Shadow.extract<ShadowBiometricManager>(biometrics).apply {
            setCanAuthenticate(true)
            setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        }
    }

    /** Waits for the device prompt the app raises and passes it. */
    private fun passPrompt() {
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ShadowBiometricPrompt.getCurrentPrompt() != null
        }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        ShadowBiometricPrompt.reset()
    }

    /** Imports what the form holds, passes the prompt, and once signed in opens the profile's local wallets. */
    private fun importThenManageLocalWallets(scenario: ActivityScenario<MainActivity>) {
        tap("Import")
        passPrompt()
        awaitMain()
        scenario.onActivity { it.appState.openProfile() }
        tap("Wallets")
        tap("Manage Local Wallets")
    }

    @Test
    fun importSignsInThenRenameRevealDelete() = launch { scenario ->
        tap("Import Wallet")
        type(0, key)
        type(1, "Cold")
        importThenManageLocalWallets(scenario)
        await("Cold")
        tap("Rename")
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Vault")
        tap("Save")
        await("Vault")
        tap("Reveal")
        passPrompt()
        await(key)
        tap("Close")
        tap("Delete")
        passPrompt()
        await("No wallets on this device yet.")
    }

    /** Import by QR: a denied camera offers its settings; granted, a scanned key signs in, a text that is no secret is refused, and a phrase, met by the mismatch alert while Private Key is chosen, imports. */
    @Test
    fun scannedKeySignsInThenScannedPhraseImports() = launch { scenario ->
        tap("Import Wallet")
        tap("Scan QR Code")
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        await("Open Settings")
        tap("Close", hasContentDescription("Close"))
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        tap("Scan QR Code")
        QRCamera.show(compose, key)
        importThenManageLocalWallets(scenario)
        tap("Import Wallet")
        tap("Scan QR Code")
        QRCamera.show(compose, "not a wallet")
        await("This QR code holds neither a private key nor a 12-24 word phrase.")
        tap("Scan QR Code")
        QRCamera.show(compose, "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about")
        tap("Use It")
        tap("Import")
        await("Wallet imported")
    }
}
