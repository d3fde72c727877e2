/*
 * Derives, validates and formats EVM account keys and addresses, and signs login messages. A
 * mnemonic becomes a seed, and the seed becomes a key along a fixed BIP32 path. Every private key
 * passes through normalizePrivateKeyHex before Credentials.create, so it always arrives as 64
 * lowercase hex digits. Signing applies the EIP-191 prefix to the message and packs r, s and v
 * into one hex string.
 */
package com.dormevia.app.core.wallet

import java.math.BigInteger

import org.web3j.crypto.Bip32ECKeyPair
import org.web3j.crypto.Credentials
import org.web3j.crypto.Keys
import org.web3j.crypto.MnemonicUtils
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

object EVMWalletCrypto {

    /**
     * Indices 44, 60 and 0 are hardened by OR-ing in the hardened bit, and the last two stay
     * unhardened, which gives m/44'/60'/0'/0/0.
     */
    private val ethereumDerivationPath = intArrayOf(
        44 or Bip32ECKeyPair.HARDENED_BIT,
        60 or Bip32ECKeyPair.HARDENED_BIT,
        0 or Bip32ECKeyPair.HARDENED_BIT,
        0,
        0
    )

    const val DEFAULT_LOGIN_CHAIN_ID = 56

    /**
     * Sign-in message JSON for the lowercased [address] on [chainId].
     */
    fun evmSignMessage(address: String, chainId: Int = DEFAULT_LOGIN_CHAIN_ID): String {
        // Lowercasing means the checksummed and the lowercase form of one address produce the same
        // message.
        val addr = address.lowercase()
        return """{"address":"$addr","chain_id":$chainId,"type":"signin"}"""
    }

    fun toChecksumAddress(address: String): String {
        val hex = if (address.startsWith("0x")) address else "0x$address"
        return Keys.toChecksumAddress(hex)
    }

    /** True for a `0x`-prefixed, 40-hex-digit address. */
    fun isValidAddress(address: String): Boolean {
        val a = address.trim()
        // Length 42 is the prefix plus 40 hex digits. Mixed case passes, since no checksum is
        // checked here.
        if (!a.startsWith("0x") || a.length != 42) return false
        return a.drop(2).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
    }

    /** Strips an optional `0x` prefix, validates the hex digits and left-pads to 64 chars. */
    fun normalizePrivateKeyHex(key: String): String {
        val clean = key.trim().removePrefix("0x").removePrefix("0X").lowercase()
        require(clean.isNotEmpty() && clean.length <= 64 && clean.all { it in '0'..'9' || it in 'a'..'f' }) {
            "Invalid private key length"
        }
        // For example, "0xABC" becomes "abc", and padding then gives 61 zeros followed by "abc".
        return clean.padStart(64, '0')
    }

    fun addressFromPrivateKeyHex(hex: String): String {
        val priv = normalizePrivateKeyHex(hex)
        val creds = Credentials.create("0x$priv")
        return creds.address
    }

    /** Derives the private key along path m/44'/60'/0'/0/0 (BIP32). */
    fun privateKeyHexFromMnemonic(mnemonic: String): String {
        val words = mnemonic.trim()
            .split(Regex("\\s+"))
            .filter { it.isNotEmpty() }
            .joinToString(" ")

        val wordList = words.split(" ")
        // Only 12, 15, 18, 21 or 24 words pass, and this check counts the words without testing
        // them.
        require(wordList.size in 12..24 && wordList.size % 3 == 0) {
            "Invalid mnemonic phrase"
        }

        val seed = MnemonicUtils.generateSeed(words, "")
        val masterKeyPair = Bip32ECKeyPair.generateKeyPair(seed)
        val derivedKeyPair = Bip32ECKeyPair.deriveKeyPair(masterKeyPair, ethereumDerivationPath)
        return privateKeyHexFromBigInteger(derivedKeyPair.privateKey)
    }

    fun addressFromMnemonic(mnemonic: String): String =
        addressFromPrivateKeyHex(privateKeyHexFromMnemonic(mnemonic))

    /**
     * EIP-191 personal_sign over the UTF-8 message bytes, signed with the account's
     * secp256k1 private key.
     *
     * @param privateKeyHex hex private key, optionally `0x`-prefixed; normalized internally
     * @return `0x`-prefixed 65-byte signature (r || s || v).
     */
    fun signPersonalMessage(privateKeyHex: String, message: String): String {
        val priv = normalizePrivateKeyHex(privateKeyHex)
        val creds = Credentials.create("0x$priv")
        val msgBytes = message.toByteArray(Charsets.UTF_8)
        val signature = Sign.signPrefixedMessage(msgBytes, creds.ecKeyPair)
        return formatSignature(signature)
    }

    fun privateKeyHexFromBigInteger(privateKey: BigInteger): String {
        val privHex = Numeric.toHexStringNoPrefix(privateKey)
        // Hex from a BigInteger drops leading zeros, so a small key comes back short, and
        // normalizing pads it back to 64 digits.
        return normalizePrivateKeyHex(privHex)
    }

    private fun formatSignature(sig: Sign.SignatureData): String {
        // Padding each half to 64 digits keeps the output at a fixed 130 hex digits after 0x.
        var rHex = Numeric.toHexStringNoPrefix(sig.r).padStart(64, '0')
        var sHex = Numeric.toHexStringNoPrefix(sig.s).padStart(64, '0')
        var vByte = sig.v[0].toInt() and 0xFF
        // A recovery id of 0 or 1 becomes 27 or 28. For example, 0 gives 27, which is written as
        // 1b.
        if (vByte < 27) vByte += 27
        val vHex = vByte.toString(16).padStart(2, '0')
        return "0x$rHex$sHex$vHex"
    }
}
