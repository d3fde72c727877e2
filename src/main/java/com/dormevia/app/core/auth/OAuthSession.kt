/*
 * Suspends a caller while a sign-in page is open in a Custom Tab and resumes it with the redirect
 * Uri the app later receives. start stores the waiting continuation in one shared field, and
 * complete or cancelWaiting clears that field before resuming, so each continuation is resumed at
 * most once. Only one sign-in waits at a time: a new start fails any earlier, still-active one
 * with Cancelled.
 */
package com.dormevia.app.core.auth

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

@Singleton
class OAuthSession @Inject constructor() {
    class Cancelled : Exception("Sign-in was cancelled.")

    @Volatile private var continuation: CancellableContinuation<Uri>? = null

    suspend fun start(context: Context, url: String): Uri =
        suspendCancellableCoroutine { cont ->
            continuation?.let { previous ->
                if (previous.isActive) previous.resumeWithException(Cancelled())
            }
            continuation = cont
            // The identity check keeps an older cancelled continuation from clearing a newer one
            // that start has already stored.
            cont.invokeOnCancellation {
                if (continuation === cont) continuation = null
            }
            open(context, url)
        }

    fun complete(uri: Uri): Boolean {
        val waiting = continuation ?: return false
        continuation = null
        // A cancelled continuation must not be resumed; returning false tells the caller the Uri
        // was not delivered.
        if (!waiting.isActive) return false
        waiting.resume(uri)
        return true
    }

    fun cancelWaiting() {
        val waiting = continuation ?: return
        continuation = null
        if (waiting.isActive) waiting.resumeWithException(Cancelled())
    }

    companion object {
        fun open(context: Context, url: String) {
            val intent =
                CustomTabsIntent.Builder()
                    .setSendToExternalDefaultHandlerEnabled(false)
                    .setShareIdentityEnabled(false)
                    .build()

            // Prefers a Chrome channel, then any Custom Tabs provider; if neither is found, the
            // intent is launched without a package.
            val packageName =
                CustomTabsClient.getPackageName(
                    context,
                    listOf(
                        "com.android.chrome",
                        "com.chrome.beta",
                        "com.chrome.dev",
                        "com.google.android.apps.chrome",
                    ),
                ) ?: CustomTabsClient.getPackageName(context, null)
            if (packageName != null) {
                intent.intent.setPackage(packageName)
            }

            intent.launchUrl(context, Uri.parse(url))
        }
    }
}
