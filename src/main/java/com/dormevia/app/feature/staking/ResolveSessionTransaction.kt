/*
 * Delegates to PrivateKeyResolver.resolveTransaction for the session address and returns its
 * result, including null, unchanged.
 */
package com.dormevia.app.feature.staking

import com.dormevia.app.ui.util.PrivateKeyResolver
import com.dormevia.app.ui.util.WalletTransactionContext

internal suspend fun resolveSessionTransaction(
    pkResolver: PrivateKeyResolver,
    sessionAddress: String,
): WalletTransactionContext? = pkResolver.resolveTransaction(sessionAddress)
