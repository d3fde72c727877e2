/*
 * Pins the display formatting helpers: large numbers take a B, M or K suffix with one decimal, and
 * display names shorten only long hex addresses.
 */
package com.dormevia.app.core.util

import org.junit.Assert.assertEquals
import org.junit.Test

class FormatTest {
    @Test
    fun compactPicksSuffixAndDecimalsByMagnitude() {
        assertEquals("1.5B", NumberFormat.compact(1_500_000_000.0))
        assertEquals("2.3M", NumberFormat.compact(2_340_000.0))
        assertEquals("2.5K", NumberFormat.compact(2_500.0))
        // Below a thousand the decimals grow as the value shrinks: 12.345 keeps two and 0.12345
        // keeps four.
        assertEquals("12.35", NumberFormat.compact(12.345))
        assertEquals("0.1235", NumberFormat.compact(0.12345))
        // With zero decimals, separator drops the fraction, so 3.4 shows as 3.
        assertEquals("3", NumberFormat.separator(3.4, 0))
    }

    @Test
    fun displayNameShortensOnlyLongHexAddresses() {
        // The padded address is trimmed, then its first six and last four characters frame the
        // ellipsis; a ten-character hex or a plain name comes back untouched, spaces included.
        assertEquals("0x1234...cdef", AddressFormat.formatDisplayName(" 0x1234567890abcdef "))
        assertEquals(" alice ", AddressFormat.formatDisplayName(" alice "))
        assertEquals("0x12345678", AddressFormat.formatDisplayName("0x12345678"))
    }
}
