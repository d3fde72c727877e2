package com.dormevia.app.core.network

import android.system.ErrnoException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * True when this throwable or one of its causes is a listed transport exception type or carries a
 * listed message.
 */
private fun Throwable.isRecoverableTransportFailure(): Boolean {
    var cur: Throwable? = this
    // At most ten levels are checked, so a cyclic or very deep cause chain ends with false.
    repeat(10) {
        when (val c = cur) {
            null -> return false
            else -> {
                if (c is UnknownHostException ||
                    c is SocketTimeoutException ||
                    c is SocketException ||
                    c is android.system.ErrnoException
                ) {
                    return true
                }
                // A null message counts as empty; matching is by case-insensitive substring.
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
