package com.dormevia.app.core.network

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Prevents recoverable transport failures from terminating the entire
 * process while leaving all other crashes to the previous handler.
 */
object RecoverableCrashGuard {
    private const val TAG = "RecoverableCrashGuard"

    fun install() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Skipping an existing guard avoids wrapping one guard inside another.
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
        // Wraps any handler registered after install() so this guard runs first again.
        Thread.setDefaultUncaughtExceptionHandler(GuardHandler(current))
    }

    private class GuardHandler(
        private val delegate: Thread.UncaughtExceptionHandler?
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            if (throwable.isRecoverableTransportFailure()) {
                Log.w(TAG, "Prevented fatal transport failure on ${thread.name}", throwable)
                FirebaseCrashlytics.getInstance().apply {
                    setCustomKey("recovered_transport_failure", true)
                    recordException(throwable)
                }
                // Returns without delegating, so the previous handler never runs for this failure.
                return
            }
            // With no previous handler, other exceptions are dropped here.
            delegate?.uncaughtException(thread, throwable)
        }
    }
}
