@file:JvmName("PrivateKeyResolverKt")

package com.dormevia.app.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Remembers a PrivateKeyResolver built from the Hilt PrivateKeyViewModel and
 * the FragmentActivity found from the current context.
 */
@Composable
fun rememberPrivateKeyResolver(): PrivateKeyResolver {
    val vm: PrivateKeyViewModel = hiltViewModel()
    val ctx = LocalContext.current
    // The wrapper chain is walked again only when the composition's context changes.
    val activity = remember(ctx) { ctx.findFragmentActivity() }
    // Rebuilt only when the view model or the found activity changes. The activity may be null.
    return remember(vm, activity) {
        PrivateKeyResolver(vm.signer, vm.txService, activity)
    }
}
