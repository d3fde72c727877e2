/*
 * Refreshes the header's photo and display name into AppState. refresh needs a non-blank token and
 * UserDataStore's go-ahead. It then resolves the wallet address, reads consumer info and the user
 * profile, and merges the result. The merge happens only while AppState still holds the token the
 * refresh started with, and the refresh is then marked done.
 */
package com.dormevia.app.core.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dormevia.app.core.network.SessionAddressResolver
import com.dormevia.app.core.network.WalletApi
import com.dormevia.app.core.network.WalletProfileScores
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class HeaderProfileViewModel @Inject constructor(
    private val walletApi: WalletApi,
    private val userDataStore: UserDataStore,
) : ViewModel() {
    fun refresh(
        appState: AppState,
        address: String?,
        token: String?,
        fallbackPhoto: String?,
    ) {
        // A null or blank token returns before any work or coroutine starts.
        val requestToken = token?.takeIf { it.isNotBlank() } ?: return
        if (!userDataStore.shouldRefreshHeaderProfile(appState)) return

        viewModelScope.launch {
            val resolvedAddress =
                SessionAddressResolver.resolve(walletApi, address, requestToken) ?: return@launch
            // Drop the result if the session token changed meanwhile.
            if (appState.accessToken.value != requestToken) return@launch

            val consumer = userDataStore.consumerInfo(requestToken)
            val profile = userDataStore.userProfile(resolvedAddress, requestToken)
            // Priority is the profile photo, then the consumer photo, then the resolved fallback.
            // Blank values at each level are skipped.
            val photo =
                profile?.photoURL?.takeIf { it.isNotBlank() }
                    ?: consumer?.photoURL?.takeIf { it.isNotBlank() }
                    ?: WalletProfileScores.resolveMediaURL(fallbackPhoto)?.takeIf { it.isNotBlank() }
            val displayName =
                profile?.displayName?.takeIf { it.isNotBlank() }
                    ?: consumer?.displayName?.takeIf { it.isNotBlank() }

            // The token is checked again after the profile reads, so a session switch during them
            // still discards the result.
            if (appState.accessToken.value != requestToken) return@launch
            // With no photo, mergeUser is called without one, which keeps the current photo.
            // displayName being null also keeps the current name.
            if (photo != null) {
                appState.mergeUser(resolvedAddress, photo, displayName)
            } else {
                appState.mergeUser(resolvedAddress, displayName = displayName)
            }
            // Reached only after a merge, so every early return leaves the refresh unmarked.
            userDataStore.markHeaderProfileRefreshed()
        }
    }
}
