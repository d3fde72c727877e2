/*
 * Exposes the wallet list, a busy flag and the last error message as read-only state flows over a
 * secure wallet storage, and runs imports, alias edits, secret reveals and deletions against it.
 * After each successful change the list is reloaded through refresh, so the wallets flow matches
 * storage. Imports, reveals and deletions run in viewModelScope and end with this view model. A
 * caught exception puts its message into error instead of propagating. Results reach the screen
 * through callbacks rather than flows.
 */
package com.dormevia.app.feature.wallet

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.wallet.SecureWalletStorage
import com.dormevia.app.core.wallet.StoredWalletItem
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WalletViewModel @Inject constructor(
    private val storage: SecureWalletStorage,
) : ViewModel() {

    private val _wallets = MutableStateFlow<List<StoredWalletItem>>(emptyList())
    val wallets: StateFlow<List<StoredWalletItem>> = _wallets.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun refresh() {
        // Reads storage on the calling thread and replaces the whole list in one assignment.
        _wallets.value = storage.getAllWallets()
    }

    fun clearError() { _error.value = null }

    fun importWallet(
        type: ImportWalletType,
        secret: String,
        alias: String?,
        activity: FragmentActivity,
        onSuccess: (StoredWalletItem) -> Unit,
    ) {
        viewModelScope.launch {
            // Loading is set before the storage call and reset in finally, so it returns to false
            // on both success and failure.
            _loading.value = true
            _error.value = null
            try {
                val w = when (type) {
                    ImportWalletType.PRIVATE_KEY -> storage.importPrivateKey(secret, alias, activity, false)
                    ImportWalletType.MNEMONIC -> storage.importMnemonic(secret, alias, activity, false)
                }
                // Refreshing before onSuccess means the callback already sees the imported wallet
                // in wallets.
                refresh()
                onSuccess(w)
            } catch (e: Exception) {
                // An exception whose message is null leaves error null.
                _error.value = e.message
            } finally {
                _loading.value = false
            }
        }
    }

    fun updateAlias(walletId: String, alias: String) {
        // Runs directly on the caller's thread, outside viewModelScope, and neither sets loading
        // nor clears an earlier error.
        try {
            storage.updateAlias(walletId, alias)
            refresh()
        } catch (e: Exception) {
            _error.value = e.message
        }
    }

    fun viewSecret(walletId: String, activity: FragmentActivity, onRevealed: (title: String, text: String) -> Unit) {
        viewModelScope.launch {
            _error.value = null
            try {
                val (type, text) = storage.exportSecret(walletId, activity)
                // Only the exact type string "privateKey" yields "Private Key"; any other value,
                // such as "mnemonic", is titled "Mnemonic".
                val title = if (type == "privateKey") "Private Key" else "Mnemonic"
                onRevealed(title, text)
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }

    fun deleteWallet(walletId: String, activity: FragmentActivity) {
        viewModelScope.launch {
            _error.value = null
            try {
                storage.deleteWallet(walletId, activity, true)
                refresh()
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }

    fun deleteAllWallets(activity: FragmentActivity) {
        viewModelScope.launch {
            _error.value = null
            try {
                storage.deleteAllWallets(activity, true)
                refresh()
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }

    /** Waits briefly, then invokes [onBack]. */
    suspend fun awaitDismissAfterImport(onBack: () -> Unit) {
        // If the calling scope is cancelled during this 600 ms delay, onBack is never called.
        delay(600)
        onBack()
    }
}
