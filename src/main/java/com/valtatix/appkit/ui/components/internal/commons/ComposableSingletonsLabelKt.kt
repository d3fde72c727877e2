/*
 * Stores composable lambdas that show each label component twice: once with default arguments and
 * once with false passed as the last argument. This gives paired variants for the all, text,
 * get-wallet, recent and installed labels.
 */
package com.valtatix.appkit.ui.components.internal.commons

import androidx.compose.runtime.Composable

internal object ComposableSingletonsLabelKt {

    @JvmField
    internal var `lambda_-1808984763`: @Composable () -> Unit = {
        AllLabel()
    }

    @JvmField
    internal var `lambda_-1774160826`: @Composable () -> Unit = {
        AllLabel(false)
    }

    /**
     * The text label gets the fixed string "240+", and the paired field below also passes false.
     */
    @JvmField
    internal var `lambda_-541746383`: @Composable () -> Unit = {
        TextLabel("240+")
    }

    @JvmField
    internal var lambda_537795664: @Composable () -> Unit = {
        TextLabel("240+", false)
    }

    @JvmField
    internal var lambda_1457918867: @Composable () -> Unit = {
        GetWalletLabel()
    }

    @JvmField
    internal var `lambda_-476287532`: @Composable () -> Unit = {
        GetWalletLabel(false)
    }

    @JvmField
    internal var `lambda_-1616560801`: @Composable () -> Unit = {
        RecentLabel()
    }

    @JvmField
    internal var lambda_736228030: @Composable () -> Unit = {
        RecentLabel(false)
    }

    @JvmField
    internal var lambda_737101982: @Composable () -> Unit = {
        InstalledLabel()
    }

    @JvmField
    internal var `lambda_-1197104417`: @Composable () -> Unit = {
        InstalledLabel(false)
    }
}
