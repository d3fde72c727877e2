/*
 * Shortens long 0x-prefixed strings to a head...tail form for display; other names pass through
 * unchanged.
 */
package com.dormevia.app.core.util

object AddressFormat {

    fun ellipsis(address: String, prefix: Int = 6, suffix: Int = 4): String {
        if (address.length <= prefix + suffix) return address
        return "${address.take(prefix)}...${address.takeLast(suffix)}"
    }

    fun formatDisplayName(name: String): String {
        val trimmed = name.trim()
        // A 42-character address becomes its first 6 characters, "...", then its last 4.
        if (trimmed.startsWith("0x", ignoreCase = true) && trimmed.length > 10) {
            return ellipsis(trimmed)
        }
        return name
    }
}
