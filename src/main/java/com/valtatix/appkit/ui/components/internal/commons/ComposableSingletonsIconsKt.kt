/*
 * Keeps one stored composable lambda per icon component, and each draws its icon with default
 * arguments. Icons that require a click handler get an empty one, so taps have no effect. Each
 * field is a mutable var marked @JvmField, so Java reads it as a plain static field with no
 * getter. Reassigning a field changes what every later reader gets.
 */
package com.valtatix.appkit.ui.components.internal.commons

import androidx.compose.runtime.Composable

internal object ComposableSingletonsIconsKt {

    /**
     * BackArrowIcon, CloseIcon and ScanQRIcon are the only icons here that take an onClick, and
     * each one gets a no-op.
     */
    @JvmField
    internal var `lambda_-960088168`: @Composable () -> Unit = {
        BackArrowIcon(onClick = {})
    }

    @JvmField
    internal var `lambda_378675255`: @Composable () -> Unit = {
        QuestionMarkIcon()
    }

    @JvmField
    internal var lambda_1717438678: @Composable () -> Unit = {
        CloseIcon(onClick = {})
    }

    @JvmField
    internal var `lambda_-1238765195`: @Composable () -> Unit = {
        RetryIcon()
    }

    @JvmField
    internal var lambda_99998228: @Composable () -> Unit = {
        DeclinedIcon()
    }

    @JvmField
    internal var lambda_1438761651: @Composable () -> Unit = {
        WalletIcon()
    }

    @JvmField
    internal var `lambda_-1517442222`: @Composable () -> Unit = {
        ExternalIcon()
    }

    @JvmField
    internal var `lambda_-178678799`: @Composable () -> Unit = {
        ScanQRIcon(onClick = {})
    }

    @JvmField
    internal var `lambda_1160084624`: @Composable () -> Unit = {
        CopyIcon()
    }

    @JvmField
    internal var `lambda_-1796119249`: @Composable () -> Unit = {
        RecentTransactionIcon()
    }

    @JvmField
    internal var lambda_98608239: @Composable () -> Unit = {
        DisconnectIcon()
    }

    @JvmField
    internal var lambda_1437371662: @Composable () -> Unit = {
        AllWalletsIcon()
    }

    @JvmField
    internal var `lambda_-1518832211`: @Composable () -> Unit = {
        SelectNetworkIcon()
    }

    @JvmField
    internal var `lambda_-180068788`: @Composable () -> Unit = {
        MobileIcon()
    }

    @JvmField
    internal var `lambda_1158694635`: @Composable () -> Unit = {
        WebIcon()
    }
}
