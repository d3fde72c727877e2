package com.dormevia.app.feature.account

import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.state.AppState

/** Sign out from modal: call auth + appState signOut, then dismiss. */
suspend fun signOutAndDismissFromModal(
    authRepository: AuthRepository,
    appState: AppState,
    onDismiss: () -> Unit
) {
    authRepository.signOut()
    appState.signOut()
    // If either sign-out call throws, onDismiss never runs and the modal stays open.
    onDismiss()
}
