package com.dormevia.app.core.network

/**
 * Returns the session address if present; otherwise looks it up through the consumer info
 * fetched with the token. Failures of the lookup yield null.
 */
object SessionAddressResolver {
    suspend fun resolve(walletApi: WalletApi, sessionAddress: String?, token: String?): String? {
        // A non-blank given address is returned without any network call.
        if (!sessionAddress.isNullOrBlank()) return sessionAddress
        if (token.isNullOrBlank()) return null
        // Any exception from the lookup yields null.
        val addr = runCatching { walletApi.fetchConsumerInfo(token)?.address }.getOrNull()
        // A blank fetched address counts as absent.
        return addr?.takeIf { it.isNotBlank() }
    }
}
