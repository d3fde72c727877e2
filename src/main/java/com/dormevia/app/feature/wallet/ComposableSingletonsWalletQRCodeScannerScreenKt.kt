/*
 * Supplies fixed composable lambdas for the wallet QR scanner screen: a white title, a white close
 * icon and a pill-shaped settings label. Being vals of one object, each lambda is created once and
 * reused.
 */
package com.dormevia.app.feature.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsWalletQRCodeScannerScreenKt {
    val scanQrCodeTitle: @Composable () -> Unit = {
        Text(
            text = "Scan QR Code",
            color = Color.White,
        )
    }

    val closeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
    }

    /**
     * Needs a RowScope receiver, so it can be invoked only inside row content.
     * RoundedCornerShape(50) means 50 percent corners, which makes a pill, and padding comes after
     * background, so the white area grows around the black text.
     */
    val openSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Open Settings",
            modifier =
                Modifier
                    .background(Color.White, RoundedCornerShape(50))
                    .padding(horizontal = 24.dp, vertical = 12.dp),
            color = Color.Black,
        )
    }
}
