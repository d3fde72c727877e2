/*
 * Suspends until the user passes a system BiometricPrompt, returning normally on success and
 * throwing otherwise. authenticate first picks the strongest authenticator set the device can use.
 * It then builds and shows the prompt on the main executor, and bridges the prompt's callbacks
 * back into the coroutine.
 */
package com.dormevia.app.core.wallet

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** Re-authenticates the user with strong biometrics, or with the device credential when those are not set up. */
object WalletLocalAuth {
    suspend fun authenticate(activity: FragmentActivity, reason: String) {
        val biometricManager = BiometricManager.from(activity)
        val credentialAuthenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        // Strong biometrics are preferred. Otherwise weak biometrics and the screen lock are
        // allowed together. With neither available, the call fails before any prompt is shown.
        val authenticators = when {
            biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
                BiometricManager.BIOMETRIC_SUCCESS -> BiometricManager.Authenticators.BIOMETRIC_STRONG
            biometricManager.canAuthenticate(credentialAuthenticators) ==
                BiometricManager.BIOMETRIC_SUCCESS -> credentialAuthenticators
            else -> throw IllegalStateException("Set up a screen lock or biometrics to continue")
        }
        // The coroutine resumes only from the callbacks below. Any error, including the user
        // dismissing the prompt, surfaces as an IllegalStateException carrying the system's
        // message.
        suspendCancellableCoroutine<Unit> { cont ->
            val executor = ContextCompat.getMainExecutor(activity)
            val prompt = BiometricPrompt(
                activity,
                executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        cont.resume(Unit)
                    }

                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        cont.resumeWithException(IllegalStateException(errString.toString()))
                    }

                    override fun onAuthenticationFailed() {
                        // retry handled by system
                    }
                }
            )
            val builder = BiometricPrompt.PromptInfo.Builder()
                .setTitle("DormeVia")
                .setSubtitle(reason)
                .setAllowedAuthenticators(authenticators)
            // BiometricPrompt needs a negative button when device credential is not allowed and
            // rejects one when it is. So the text is set only in the strong-biometric case.
            if ((authenticators and BiometricManager.Authenticators.DEVICE_CREDENTIAL) == 0) {
                builder.setNegativeButtonText("Cancel")
            }
            val info = builder.build()
            prompt.authenticate(info)
        }
    }
}
