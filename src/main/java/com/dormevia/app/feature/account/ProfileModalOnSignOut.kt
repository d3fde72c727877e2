/*
 * Signs out through the auth repository, then app state, then dismisses; onDismiss runs only after
 * both sign-outs return.
 */
package com.dormevia.app.feature.account

import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.state.AppState

/** Sign out and dismiss. */
suspend fun signOutAndDismissFromOnSignOut(
    authRepository: AuthRepository,
    appState: AppState,
    onDismiss: () -> Unit
) {
    authRepository.signOut()
    appState.signOut()
    onDismiss()
}
