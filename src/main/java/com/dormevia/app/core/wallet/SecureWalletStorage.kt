/*
 * Keeps EVM wallets in an encrypted SharedPreferences vault: a JSON list of wallet records under
 * one key, plus each wallet's private key or mnemonic under its own per-wallet key. All reads and
 * writes go through a vault opened lazily on first use. If opening it fails with a key or cipher
 * error, the old file is moved aside, the master key is deleted and an empty vault is built.
 * Imports derive the address, reject duplicates, store the secret and then append the record. Any
 * change to the list rewrites the whole list.
 */
package com.dormevia.app.core.wallet

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.ProviderException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SecureWalletStorage @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Volatile makes an instance published inside the synchronized block visible to threads that
     * read it without taking the lock.
     */
    @Volatile
    @Suppress("DEPRECATION")
    private var prefsCache: SharedPreferences? = null

    /**
     * The second null check inside the lock stops two threads that both saw null from each opening
     * the vault. If opening throws, the cache stays null, so the next access tries again.
     */
    private val getPrefs: SharedPreferences
        @Suppress("DEPRECATION")
        get() = prefsCache ?: synchronized(this) {
            prefsCache ?: createRecoverablePreferences().also { prefsCache = it }
        }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * The adapter encodes and decodes the whole wallet list as one JSON array.
     */
    private val listType = Types.newParameterizedType(List::class.java, StoredWalletItem::class.java)
    private val listAdapter: JsonAdapter<List<StoredWalletItem>> = moshi.adapter<List<StoredWalletItem>>(listType)

    /**
     * AES256_SIV is deterministic, so a given preference name always encrypts to the same stored
     * key, which keeps lookups by name working; values use AES256_GCM.
     */
    @Suppress("DEPRECATION")
    private fun createEncryptedPreferences(): SharedPreferences =
        EncryptedSharedPreferences.create(
            context,
            VAULT_NAME,
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )

    @Suppress("DEPRECATION")
    private fun createRecoverablePreferences(): SharedPreferences =
        try {
            createEncryptedPreferences()
        } catch (throwable: Throwable) {
            // Failures that are not crypto failures are rethrown unchanged, so only a vault that
            // cannot be decrypted is wiped.
            if (!isVaultCryptoFailure(throwable)) {
                throw throwable
            }

            FirebaseCrashlytics.getInstance().apply {
                setCustomKey("wallet_vault_recovered", true)
                recordException(throwable)
            }

            // The vault can't be decrypted: set the old file aside, drop the master key and start a fresh vault.
            quarantineCorruptVault()
            // The file is cleared before the key is dropped, so the rebuild below makes a fresh
            // key and finds no entries sealed under the old one. If this second create throws, the
            // error reaches the caller of getPrefs.
            deleteInvalidMasterKey()
            createEncryptedPreferences()
        }

    /** A key or cipher failure anywhere in the cause chain: the vault can't be opened with its key. */
    private fun isVaultCryptoFailure(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.any {
            it is GeneralSecurityException || it is ProviderException ||
                it.javaClass.simpleName == "InvalidProtocolBufferException"
        }

    private fun quarantineCorruptVault() {
        // Targets <dataDir>/shared_prefs/<VAULT_NAME>.xml. When that file is absent, there is
        // nothing to move or clear.
        val sharedPrefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
        val vaultFile = File(sharedPrefsDir, "$VAULT_NAME.xml")
        if (!vaultFile.exists()) {
            return
        }

        // The millisecond suffix keeps repeated quarantines apart, e.g.
        // dormevia_wallet_vault.corrupt-<millis>.xml.
        vaultFile.renameTo(File(sharedPrefsDir, "$VAULT_NAME.corrupt-${System.currentTimeMillis()}.xml"))
        // The process-wide cached instance still holds the old entries in memory, so empty it too.
        context.getSharedPreferences(VAULT_NAME, Context.MODE_PRIVATE).edit().clear().commit()
    }

    /**
     * Failures here are only reported, so recovery still goes on to create a new vault.
     * AndroidKeyStore must be loaded before any alias query.
     */
    private fun deleteInvalidMasterKey() {
        runCatching {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            if (keyStore.containsAlias(MASTER_KEY_ALIAS)) {
                keyStore.deleteEntry(MASTER_KEY_ALIAS)
            }
        }.onFailure { throwable ->
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
    }

    /**
     * A missing list key gives an empty list, and so does a null decode. Malformed JSON throws
     * from the adapter.
     */
    fun getAllWallets(): List<StoredWalletItem> {
        val raw = getPrefs.getString(WALLETS_LIST_KEY, null) ?: return emptyList()
        return listAdapter.fromJson(raw).orEmpty()
    }

    /**
     * Each call decodes the full list again and scans it in order.
     */
    fun getWallet(id: String): StoredWalletItem? = getAllWallets().find { it.id == id }

    /**
     * Both sides are lowercased, so "0xAbC" and "0xabc" count as the same wallet.
     */
    fun getWalletByAddress(address: String): StoredWalletItem? =
        getAllWallets().find { it.address.lowercase() == address.lowercase() }

    suspend fun importPrivateKey(
        privateKey: String,
        alias: String?,
        activity: FragmentActivity,
        requireAuth: Boolean = true,
    ): StoredWalletItem {
        if (requireAuth) {
            WalletLocalAuth.authenticate(activity, "Authenticate to import wallet")
        }

        // The address comes from the normalized key, and that same normalized form is what gets
        // stored.
        val normalizedKey = EVMWalletCrypto.normalizePrivateKeyHex(privateKey)
        val address = EVMWalletCrypto.addressFromPrivateKeyHex(normalizedKey)

        if (getWalletByAddress(address) != null) {
            throw IllegalStateException("Wallet with this address already exists")
        }

        // An alias of "  " trims to empty and falls back to the default alias for the address.
        val walletAlias = alias?.trim()?.takeIf { it.isNotEmpty() } ?: StoredWalletItem.defaultAlias(address)
        val wallet = StoredWalletItem(
            id = UUID.randomUUID().toString(),
            address = address,
            alias = walletAlias,
            type = "privateKey",
        )

        // The secret is written first and the record appended in a separate edit, so a failure
        // between the two leaves a secret with no listed wallet.
        getPrefs.edit()
            .putString(secretKey(wallet.id, "privateKey"), normalizedKey)
            .apply()
        appendWallet(wallet)
        return wallet
    }

    suspend fun importMnemonic(
        mnemonic: String,
        alias: String?,
        activity: FragmentActivity,
        requireAuth: Boolean = true,
    ): StoredWalletItem {
        if (requireAuth) {
            WalletLocalAuth.authenticate(activity, "Authenticate to import wallet")
        }

        // Collapses all whitespace runs. For example, "  a\n b   c " becomes "a b c", so the
        // stored phrase is the same text the address was derived from.
        val trimmed = mnemonic.trim().split(Regex("\\s+")).joinToString(" ")
        val address = EVMWalletCrypto.addressFromMnemonic(trimmed)

        if (getWalletByAddress(address) != null) {
            throw IllegalStateException("Wallet with this address already exists")
        }

        val walletAlias = alias?.trim()?.takeIf { it.isNotEmpty() } ?: StoredWalletItem.defaultAlias(address)
        val wallet = StoredWalletItem(
            id = UUID.randomUUID().toString(),
            address = address,
            alias = walletAlias,
            type = "mnemonic",
        )

        getPrefs.edit()
            .putString(secretKey(wallet.id, "mnemonic"), trimmed)
            .apply()
        appendWallet(wallet)
        return wallet
    }

    /**
     * Authentication happens before the lookup. For mnemonic wallets the key is derived again on
     * every call and never stored.
     */
    suspend fun resolvePrivateKeyHex(walletId: String, activity: FragmentActivity): String {
        WalletLocalAuth.authenticate(activity, "Authenticate to use your wallet")
        val wallet = getWallet(walletId) ?: error("Wallet not found")

        return when (wallet.type) {
            "privateKey" ->
                getPrefs.getString(secretKey(walletId, "privateKey"), null)
                    ?: error("Missing private key")
            "mnemonic" -> {
                val phrase = getPrefs.getString(secretKey(walletId, "mnemonic"), null)
                    ?: error("Missing mnemonic")
                EVMWalletCrypto.privateKeyHexFromMnemonic(phrase)
            }
            else -> error("Unknown wallet type")
        }
    }

    /**
     * This overload does no authentication.
     */
    fun deleteWallet(id: String) {
        deleteWalletSync(id)
    }

    suspend fun deleteWallet(id: String, activity: FragmentActivity, requireAuth: Boolean = true) {
        if (requireAuth) {
            WalletLocalAuth.authenticate(activity, "Authenticate to delete wallet")
        }
        deleteWalletSync(id)
    }

    /**
     * Each wallet gets one edit removing both secret kinds, then the list key itself is removed.
     */
    suspend fun deleteAllWallets(activity: FragmentActivity, requireAuth: Boolean = true) {
        if (requireAuth) {
            WalletLocalAuth.authenticate(activity, "Authenticate to delete all wallets")
        }
        val wallets = getAllWallets()
        for (wallet in wallets) {
            getPrefs.edit()
                .remove(secretKey(wallet.id, "privateKey"))
                .remove(secretKey(wallet.id, "mnemonic"))
                .apply()
        }
        getPrefs.edit().remove(WALLETS_LIST_KEY).apply()
    }

    /**
     * Does no authentication. It throws if the id is not listed, and otherwise rewrites the list
     * with only that entry's trimmed alias changed.
     */
    fun updateAlias(walletId: String, alias: String) {
        val wallets = getAllWallets().toMutableList()
        val index = wallets.indexOfFirst { it.id == walletId }
        if (index < 0) error("Wallet not found")
        wallets[index] = wallets[index].copy(alias = alias.trim())
        getPrefs.edit().putString(WALLETS_LIST_KEY, listAdapter.toJson(wallets)).apply()
    }

    /** Returns the wallet type and its stored secret (mnemonic phrase or private key hex) after local authentication. */
    suspend fun exportSecret(walletId: String, activity: FragmentActivity): Pair<String, String> {
        WalletLocalAuth.authenticate(activity, "Authenticate to view secret")
        val wallet = getWallet(walletId) ?: error("Wallet not found")
        // A mnemonic wallet returns its stored phrase as is, not a derived key.
        val secret = when (wallet.type) {
            "privateKey" ->
                getPrefs.getString(secretKey(walletId, "privateKey"), null)
                    ?: error("Could not load wallet secret")
            "mnemonic" ->
                getPrefs.getString(secretKey(walletId, "mnemonic"), null)
                    ?: error("Could not load wallet secret")
            else -> error("Unknown wallet type")
        }
        return wallet.type to secret
    }

    /**
     * One edit writes the shorter list and removes both secret kinds; removing a key that is
     * absent changes nothing. An unknown id rewrites the list unchanged.
     */
    private fun deleteWalletSync(id: String) {
        val remaining = getAllWallets().filter { it.id != id }
        getPrefs.edit()
            .putString(WALLETS_LIST_KEY, listAdapter.toJson(remaining))
            .remove(secretKey(id, "privateKey"))
            .remove(secretKey(id, "mnemonic"))
            .apply()
    }

    /**
     * Reads the current list and writes it back with the new record at the end.
     */
    private fun appendWallet(wallet: StoredWalletItem) {
        val list = getAllWallets() + wallet
        getPrefs.edit()
            .putString(WALLETS_LIST_KEY, listAdapter.toJson(list))
            .apply()
    }

    /**
     * For example, id "abc" and kind "mnemonic" give "secret_abc_mnemonic".
     */
    private fun secretKey(walletId: String, kind: String) = "secret_${walletId}_$kind"

    companion object {
        private const val VAULT_NAME = "dormevia_wallet_vault"
        private const val MASTER_KEY_ALIAS = "_androidx_security_master_key_"
        /**
         * Holds the JSON array of every wallet record.
         */
        private const val WALLETS_LIST_KEY = "wallets_list"
    }
}
