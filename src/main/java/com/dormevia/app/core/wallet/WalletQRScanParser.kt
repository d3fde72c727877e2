/*
 * Turns scanned QR text into a normalized secret tagged as a private key or a mnemonic, or null
 * when it fits neither. The private-key check runs before the mnemonic check.
 */
package com.dormevia.app.core.wallet

/**
 * Parses QR payloads: private key (64 hex, optional 0x) or mnemonic (12–24 words, a multiple of 3).
 */
object WalletQRScanParser {

    enum class DetectedKind {
        PRIVATE_KEY,
        MNEMONIC
    }

    data class ParsedScan(
        val secret: String,
        val kind: DetectedKind
    )

    fun parse(raw: String): ParsedScan? {
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return null

        parsePrivateKey(trimmed)?.let {
            return ParsedScan(it, DetectedKind.PRIVATE_KEY)
        }
        parseMnemonic(trimmed)?.let {
            return ParsedScan(it, DetectedKind.MNEMONIC)
        }
        return null
    }

    private fun parsePrivateKey(trimmed: String): String? {
        val hex = if (trimmed.lowercase().startsWith("0x")) {
            trimmed.drop(2)
        } else {
            trimmed
        }
        // Example: "0XAB…" with 64 hex digits after the prefix becomes "0xab…". With 63 or 65
        // digits, or any non-hex character, the result is null.
        if (hex.length != 64 || !hex.all { it.isHexDigit() }) return null
        return "0x${hex.lowercase()}"
    }

    private fun parseMnemonic(trimmed: String): String? {
        val words = trimmed.split(Regex("\\s+")).filter { it.isNotEmpty() }
        // Accepts only 12, 15, 18, 21 or 24 words, and runs of whitespace such as newlines become
        // single spaces.
        if (words.size < 12 || words.size > 24 || words.size % 3 != 0) return null
        return words.joinToString(" ")
    }

    private fun Char.isHexDigit(): Boolean = isDigit() || lowercaseChar() in 'a'..'f'
}
