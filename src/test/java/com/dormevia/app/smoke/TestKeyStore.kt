/*
 * Registers a JCA provider named AndroidKeyStore so that key generation and keystore lookups that
 * ask for that name work under Robolectric. Generator makes a random AES key from the
 * KeyGenParameterSpec it was initialised with and files it under the spec's alias in the shared
 * secrets map. Store reads, lists and deletes from that same map, so a key can be fetched through
 * the KeyStore as soon as it is generated. install has to run before the first lookup, which
 * SignedIn does in its initialiser.
 */
package com.dormevia.app.smoke

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.*
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** Stands in for Android's "AndroidKeyStore" under Robolectric: AES keys made by its KeyGenerator, kept in memory by alias. */
object TestKeyStore : Provider("AndroidKeyStore", 1.0, "") {
    /**
     * Held by the object rather than by either SPI instance, so every Store and Generator the JCA
     * creates sees the same keys, and those keys last as long as the JVM does.
     */
    private val secrets = HashMap<String, SecretKey>()

    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    /**
     * Guarded by name so that a second SignedIn in the same process does not try to register the
     * provider again.
     */
    fun install() { if (Security.getProvider(name) == null) Security.addProvider(this) }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = secrets[alias]
        override fun engineContainsAlias(alias: String) = alias in secrets
        override fun engineDeleteEntry(alias: String) { secrets.remove(alias) }
        override fun engineAliases() = Collections.enumeration(secrets.keys.toList())
        override fun engineSize() = secrets.size
        override fun engineIsKeyEntry(alias: String) = alias in secrets
        /**
         * Nothing is persisted, so these are no-ops; callers still have to call load(null) before
         * they use the KeyStore, because the JCA requires it.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String) = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { secrets[alias] = key as SecretKey }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    class Generator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        /**
         * The spec from the parameter-taking init is required, because calling generate without it
         * throws. An unset keySize (-1) is raised to 128, which gives 16 bytes, and 256 gives 32
         * bytes.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(spec.keySize.coerceAtLeast(128) / 8).also { SecureRandom().nextBytes(it) }, "AES").also { secrets[spec.keystoreAlias] = it }
    }
}
