/*
 * Keeps two stored composable lambdas that call help components with fixed arguments, so callers
 * can reuse one lambda instance instead of creating a new one on each use.
 */
package com.valtatix.appkit.ui.components.internal.commons

import androidx.compose.runtime.Composable
import com.valtatix.appkit.R

internal object ComposableSingletonsHelpKt {

    /**
     * Passes two fixed strings and three drawable resource ids, in the listed order.
     */
    @JvmField
    internal var lambda_261885599: @Composable () -> Unit = {
        HelpSection(
            "One login for all of web3",
            "Log in to any app by connecting your wallet. Say goodbye to countless passwords!",
            listOf(
                R.drawable.login,
                R.drawable.profile,
                R.drawable.lock,
            )
        )
    }

    /**
     * The click handler is empty, so tapping the link does nothing.
     */
    @JvmField
    internal var `lambda_-454198379`: @Composable () -> Unit = {
        WhatIsNetworkLink(onClick = {})
    }
}
