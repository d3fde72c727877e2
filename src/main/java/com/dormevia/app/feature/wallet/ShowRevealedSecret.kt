/*
 * Callback that stores a title and secret as a pair in Compose state, replacing any pair held
 * before.
 */
package com.dormevia.app.feature.wallet

import androidx.compose.runtime.MutableState

internal class ShowRevealedSecret(
    private val revealedSecret: MutableState<Pair<String, String>?>
) : (String, String) -> Unit {
    override fun invoke(title: String, secret: String) {
        revealedSecret.value = title to secret
    }
}
