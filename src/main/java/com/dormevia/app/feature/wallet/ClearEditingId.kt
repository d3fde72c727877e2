/*
 * Handler that ends alias editing by setting the shared editing id to null.
 */
package com.dormevia.app.feature.wallet

import androidx.compose.runtime.MutableState

internal class ClearEditingId(
    private val editingId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        editingId.value = null
    }
}
