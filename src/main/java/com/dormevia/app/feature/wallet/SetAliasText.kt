/*
 * Text-change handler that copies each new alias string into the shared editingAlias state.
 */
package com.dormevia.app.feature.wallet

import androidx.compose.runtime.MutableState

internal class SetAliasText(
    private val editingAlias: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        editingAlias.value = it
    }
}
