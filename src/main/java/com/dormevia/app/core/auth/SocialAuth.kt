package com.dormevia.app.core.auth

// Percent-encodes every character outside the allowed set as %XX (uppercase hex).
internal fun urlQueryEncode(value: String): String {
    val allowed = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!\$&'()*+,;="
    return buildString {
        for (c in value) {
            if (c in allowed) {
                append(c)
            } else {
                append('%')
                append(c.code.toString(16).uppercase().padStart(2, '0'))
            }
        }
    }
}
