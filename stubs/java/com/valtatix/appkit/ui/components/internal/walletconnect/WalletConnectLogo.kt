// Stand-in for the wallet-connection SDK's protocol logo (com.valtatix.appkit.ui), which no registry serves.
package com.valtatix.appkit.ui.components.internal.walletconnect

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun WalletConnectLogo(isEnabled: Boolean) {
    Icon(
        Icons.Filled.Link,
        contentDescription = "WalletConnect",
        tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
    )
}
