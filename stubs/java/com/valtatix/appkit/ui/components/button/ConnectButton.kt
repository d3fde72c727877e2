// Stand-in for the wallet-connection SDK's connect buttons (com.valtatix.appkit.ui), which no registry serves.
package com.valtatix.appkit.ui.components.button

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.valtatix.appkit.ui.components.internal.commons.LoadingSpinner
import com.valtatix.appkit.ui.components.internal.commons.button.ButtonSize
import com.valtatix.appkit.ui.components.internal.commons.button.ButtonStyle
import com.valtatix.appkit.ui.components.internal.commons.button.StyledButton

enum class ConnectButtonSize { NORMAL, SMALL }

@Composable
fun ConnectButton(
    iconSize: ConnectButtonSize,
    isLoading: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    if (isLoading) return LoadingButton()
    StyledButton(ButtonStyle.ACCOUNT, ButtonSize.M, onClick = { if (enabled) onClick() }) {
        Text(if (iconSize == ConnectButtonSize.NORMAL) "Connect Wallet" else "Connect", color = it.contentColor)
    }
}

@Composable
fun LoadingButton() {
    StyledButton(ButtonStyle.ACCOUNT, ButtonSize.M, onClick = {}) { LoadingSpinner(strokeWidth = 1.dp, size = 16.dp) }
}
