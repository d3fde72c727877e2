package com.dormevia.app.feature.staking

import androidx.lifecycle.ViewModel
import com.dormevia.app.core.wallet.EVMWalletTransactionService
import com.dormevia.app.core.wallet.WalletBackend
import com.dormevia.app.ui.util.WalletTransactionContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class StakingViewModel(
    private val txService: EVMWalletTransactionService
) : ViewModel() {
    private val _uiState = MutableStateFlow(StakingUiState())
    /**
     * Both resolvers start as null, which requireSigningContext treats as no signing context.
     */
    private var resolveTransaction: (suspend (String) -> WalletTransactionContext?)? = null
    private var resolvePrivateKey: (suspend () -> String?)? = null
    private var address: String? = null
    private var historyJob: Job? = null

    /** Cancels history loading and closes the staking action history sheet. */
    fun closeHistory() {
        historyJob?.cancel()
        historyJob = null
        _uiState.update {
            it.copy(
                showHistory = false,
                selectedHistory = null
            )
        }
    }

    /** Clears the latest error banner. */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /** Removes the last action feedback message. */
    fun clearActionMessage() {
        _uiState.update { it.copy(actionMessage = null) }
    }

    fun clearToast() {
        _uiState.update { it.copy(toast = null, toastIsError = false) }
    }

    private fun showToast(message: String, isError: Boolean = false) {
        _uiState.update {
            it.copy(
                toast = message,
                toastIsError = isError
            )
        }
    }

    private fun showError(message: String) {
        _uiState.update {
            it.copy(
                error = message
            )
        }
    }

    private suspend fun beginWalletAction(forAddress: String) {
        // Only WalletConnect gets the confirm-in-wallet banner, but endWalletAction clears it for
        // every backend.
        if (txService.resolveBackend(forAddress) == WalletBackend.WALLET_CONNECT) {
            _uiState.update {
                it.copy(
                    externalWalletMessage = "Confirm in MetaMask, then return to DormeVia. Staking may require approve + stake."
                )
            }
        }
    }

    private fun endWalletAction() {
        _uiState.update { it.copy(externalWalletMessage = null) }
    }

    // Uses the first non-blank message in the cause chain, else the throwable's own summary.
    private fun formatActionError(error: Throwable, fallback: String): String {
        val rawMessage = generateSequence(error) { it.cause }
            .mapNotNull { throwable ->
                throwable.message
                    ?.trim()
                    ?.takeIf { it.isNotEmpty() }
            }
            .firstOrNull()
            ?: error.toString()
                .trim()
                .takeIf { it.isNotEmpty() && it != error.javaClass.simpleName }
                ?.let { description ->
                    val prefix = "${error.javaClass.name}: "
                    // Strips the "fully.qualified.ClassName: " prefix that Throwable.toString adds
                    // before the message.
                    if (description.startsWith(prefix)) description.removePrefix(prefix) else description
                }
            ?: return fallback

        return humanizeActionError(rawMessage, fallback)
    }

    private fun humanizeActionError(rawMessage: String, fallback: String): String = when {
        // The fallback text chooses the wording. "Claim" is checked before "Stake", so a fallback
        // containing both reads as a claim.
        rawMessage.contains("Transaction reverted", ignoreCase = true) ->
            when {
                fallback.contains("Claim", ignoreCase = true) -> "Claim failed on chain. Please try again."
                fallback.contains("Stake", ignoreCase = true) -> "Stake failed on chain. Please try again."
                else -> "Transaction failed on chain."
            }
        rawMessage.contains("Gas estimation failed", ignoreCase = true) ->
            when {
                fallback.contains("Claim", ignoreCase = true) -> "Claim failed: unable to estimate gas for this claim."
                fallback.contains("Stake", ignoreCase = true) -> "Stake failed: unable to estimate gas for this stake."
                else -> "Unable to estimate gas for this transaction."
            }
        // This message is already readable, so it passes through unchanged.
        rawMessage.contains("No claimable rewards", ignoreCase = true) -> rawMessage
        // A message starting with "0x" and at least 66 characters long (for example "0x" plus 64
        // hex digits) is not shown; the caller's fallback text replaces it.
        rawMessage.startsWith("0x") && rawMessage.length >= 66 -> fallback
        else -> rawMessage
    }

    private suspend fun requireSigningContext(): SigningContext? {
        val sessionAddress = address
        // A null or blank address stops here, before either resolver is invoked.
        if (sessionAddress.isNullOrBlank()) {
            showError("Wallet address unavailable")
            return null
        }
        // The transaction resolver wins. The private key is tried only when that resolver is unset
        // or returns null, and a blank key counts as no key.
        val context = resolveTransaction?.invoke(sessionAddress)
            ?: resolvePrivateKey?.invoke()
                ?.takeIf { it.isNotBlank() }
                ?.let { WalletTransactionContext(address = sessionAddress, privateKeyHex = it) }
        if (context != null) {
            return SigningContext(context.address, context.privateKeyHex)
        }
        // Reached only when neither resolver produced a context, so the error wording follows the
        // address's backend.
        when (txService.resolveBackend(sessionAddress)) {
            WalletBackend.METAMASK ->
                showError("MetaMask session expired. Reconnect the same wallet used at login.")
            WalletBackend.WALLET_CONNECT ->
                showError("WalletConnect session expired. Reconnect the same wallet used at login.")
            WalletBackend.LOCAL ->
                showError("Please unlock your local wallet to continue.")
            WalletBackend.NONE ->
                showError("No signing wallet for ${sessionAddress.take(10)}…. Connect the same wallet used at login.")
        }
        return null
    }
}
