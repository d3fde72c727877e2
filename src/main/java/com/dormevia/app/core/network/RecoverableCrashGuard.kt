/*
 * Installs a process-wide default uncaught-exception handler that swallows network transport
 * failures and forwards every other throwable to the handler it wrapped. A swallowed failure is
 * logged and reported to Crashlytics as non-fatal. Both install functions skip wrapping only when
 * the current default is already a GuardHandler. Classification walks the throwable's cause chain
 * by exception type and message text.
 */
package com.dormevia.app.core.network

import android.os.Looper
import android.system.ErrnoException
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Prevents recoverable transport failures from terminating the entire
 * process while leaving all other crashes to the previous handler.
 */
object RecoverableCrashGuard {
    private const val TAG = "RecoverableCrashGuard"

    fun install() {
        // The previous handler may be null when no default was set.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is GuardHandler) return
        Thread.setDefaultUncaughtExceptionHandler(GuardHandler(previous))
    }

    /**
     * Wraps whatever default handler is currently registered so the
     * transport guard remains outermost.
     */
    fun reinstallOutermost() {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current is GuardHandler) return
        Thread.setDefaultUncaughtExceptionHandler(GuardHandler(current))
    }

    private class GuardHandler(
        private val delegate: Thread.UncaughtExceptionHandler?
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            // A throw that left Looper.loop has ended the main thread, which must then crash; a
            // main-thread coroutine failure arrives here from inside Looper.loop and is recoverable.
            val mainThreadEnded = thread === Looper.getMainLooper().thread &&
                Thread.currentThread().stackTrace.none { it.className == Looper::class.java.name && it.methodName == "loop" }
            // Both conditions must hold, so a transport failure that ended the main thread still
            // goes to the delegate.
            if (!mainThreadEnded && throwable.isRecoverableTransportFailure()) {
                Log.w(TAG, "Prevented fatal transport failure on ${thread.name}", throwable)
                // The custom key is set before recordException so that this report carries the
                // flag.
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("recovered_transport_failure", true)
                    recordException(throwable)
                }
                // Returning without delegating keeps the process alive, though the throwing thread
                // has still ended.
                return
            }
            // With a null delegate, nothing further handles the throwable.
            delegate?.uncaughtException(thread, throwable)
        }
    }

    private fun Throwable.isRecoverableTransportFailure(): Boolean {
        var cur: Throwable? = this
        // At most 10 links of the chain are examined, so a cyclic or very deep chain stops and
        // returns false; e.g. an IllegalStateException caused by a SocketTimeoutException matches
        // on the second step.
        repeat(10) {
            when (val c = cur) {
                null -> return false
                else -> {
                    // Subclasses of these types, such as ConnectException under SocketException,
                    // also match.
                    if (c is UnknownHostException ||
                        c is SocketTimeoutException ||
                        c is SocketException ||
                        c is android.system.ErrnoException
                    ) {
                        return true
                    }
                    // A null message becomes empty and matches none of the substrings below, which
                    // are checked anywhere in the message, ignoring case.
                    val m = c.message.orEmpty()
                    if (m.contains("Publish error: Timed out", ignoreCase = true)) return true
                    if (m.contains("Publish Request Error", ignoreCase = true)) return true
                    if (m.contains("Failed to serialize SessionRequest", ignoreCase = true)) return true
                    if (m.contains("Batch subscribe error: Timed out", ignoreCase = true)) return true
                    if (m.contains("No address associated with hostname", ignoreCase = true)) return true
                    if (m.contains("AppKit needs to be initialized", ignoreCase = true)) return true
                    cur = c.cause
                }
            }
        }
        return false
    }
}
