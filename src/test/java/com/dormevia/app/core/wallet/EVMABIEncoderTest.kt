/*
 * Checks the app's hand-built calldata against web3j's FunctionEncoder for a subscription
 * purchase, a staking exit and a single-hop swap. Each test encodes the same call both ways and
 * compares the hex strings. The web3j side has its 0x prefix removed, so the app's output must
 * carry none.
 */
package com.dormevia.app.core.wallet

import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.DynamicArray
import org.web3j.abi.datatypes.DynamicBytes
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.StaticStruct
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.Utf8String
import org.web3j.abi.datatypes.generated.Uint160
import org.web3j.abi.datatypes.generated.Uint24
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.utils.Numeric

/** The app's hand-written calldata must match web3j's ABI encoder for the calls the jobs send. */
class EVMABIEncoderTest {
    private val seller = "0x1111111111111111111111111111111111111111"
    private val token = "0x55d398326f99059fF775485246999027B3197955"

    /**
     * Output types stay empty because only the input calldata, selector plus arguments, is
     * compared.
     */
    private fun web3j(name: String, vararg args: Type<*>) =
        FunctionEncoder.encode(Function(name, args.toList(), emptyList())).removePrefix("0x")

    @Test
    fun subscriptionPurchaseWithStringAndBytesTails() {
        // At 44 bytes the id overruns one 32-byte word, so its string tail needs two.
        val intentId = "intent-0123456789-abcdefghijklmnopqrstuvwxyz"
        // 65 bytes, which pads out to three words in the bytes tail.
        val signature = "0x" + "ab".repeat(65)
        // The amount goes in as a decimal string while web3j gets a BigInteger, so both must yield
        // the same word for 25 × 10^18.
        val app = EVMABIEncoder.encodePurchaseAgentSubscription(
            intentId, token, "25000000000000000000", seller, 250, 1_900_000_000, signature,
        )
        val expected = web3j(
            "purchaseAgentSubscription", Utf8String(intentId), Address(token), Uint256(BigInteger("25000000000000000000")),
            Address(seller), Uint256(250), Uint256(1_900_000_000), DynamicBytes(Numeric.hexStringToByteArray(signature)),
        )
        assertEquals(expected, app)
    }

    @Test
    fun stakingExitAndSwapCalls() {
        // The id 300 does not fit in one byte, so the check also covers big-endian padding inside
        // each array word.
        assertEquals(
            web3j("exitMany", DynamicArray(Uint256::class.java, listOf(5, 7, 300).map { Uint256(it.toLong()) })),
            EVMABIEncoder.encodeBLUAIExitMany(listOf(5, 7, 300)),
        )
        // The struct is static, so it is encoded inline without an offset; the trailing Uint160(0)
        // has no counterpart among the app's six arguments, so its encoder must write that zero
        // word itself.
        val params = StaticStruct(
            Address(token), Address("0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad"), Uint24(100), Address(seller),
            Uint256(BigInteger("1000000000000000000")), Uint256(BigInteger("990000000000000000")), Uint160(0),
        )
        assertEquals(
            web3j("exactInputSingle", params),
            EVMABIEncoder.encodeExactInputSingle(
                token, "0xed9ae3def8d6f052971bb8b6d1975ff267cf9aad", 100, seller, "1000000000000000000", "990000000000000000",
            ),
        )
    }
}
