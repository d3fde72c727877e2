package com.dormevia.app.core.wallet

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

/**
 * EVM utility functions.
 */
object EVMUtils {
    /**
     * Converts Ether amount to Wei.
     */
    fun etherToWei(amount: Double, decimals: Int = 18): String {
        val factor = BigDecimal.TEN.pow(decimals)
        // BigDecimal.valueOf uses the Double's shortest decimal form, so 0.1 becomes exactly 10^17
        // wei. For example, 1.5 with 6 decimals gives 1500000.
        return BigDecimal.valueOf(amount).multiply(factor)
            .setScale(0, RoundingMode.HALF_UP)
            .toBigInteger()
            .toString()
    }

    /**
     * Converts Wei amount to Ether.
     */
    fun weiToEther(wei: BigInteger, decimals: Int = 18): Double {
        val factor = BigDecimal.TEN.pow(decimals)
        // Keeps 18 fractional digits, then the Double holds only about 15–17 significant digits.
        return BigDecimal(wei).divide(factor, 18, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Parse any RPC value string into BigInteger.
     * Handles: decimal, 0x-hex, and raw hex without prefix.
     */
    fun parseWei(value: String): BigInteger {
        // The prefix check runs first, so "0x10" is sixteen. The digit check then makes "10" ten
        // before the hex test can claim it.
        if (value.startsWith("0x", ignoreCase = true)) {
            return BigInteger(value.removePrefix("0x").removePrefix("0X"), 16)
        }
        // If it's all decimal digits, parse as decimal
        if (value.all { it.isDigit() }) {
            // An empty string also reaches here, and BigInteger throws NumberFormatException.
            return BigInteger(value)
        }
        // If it looks like hex (only 0-9a-f), parse as hex
        if (value.all { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }) {
            return BigInteger(value, 16)
        }
        // Fallback: try decimal
        return BigInteger(value)
    }
}
