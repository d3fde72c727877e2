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

/**
 * The field names carry numeric suffixes, so the naming lint rules are suppressed for this object.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsWalletQRCodeScannerScreenKt {
    /**
     * Each content lambda lives in an object field, so every caller gets the same instance rather
     * than a fresh lambda per call.
     */
    val lambda_376867817: @Composable () -> Unit = {
        Text(
            text = "Scan QR Code",
            color = Color.White,
        )
    }

    val lambda_1034836568: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
    }

    /**
     * The RowScope receiver must match the slot type this is passed to.
     */
    val lambda_1293590438: @Composable RowScope.() -> Unit = {
        Text(
            text = "Open Settings",
            modifier =
                Modifier
                    .background(Color.White, RoundedCornerShape(50))
                    .padding(horizontal = 24.dp, vertical = 12.dp),
            color = Color.Black,
        )
    }

    /**
     * These getters return the fields above and hold no state of their own.
     */
    val lambda_376867817_app_debug: @Composable () -> Unit
        get() = lambda_376867817
    val lambda_1034836568_app_debug: @Composable () -> Unit
        get() = lambda_1034836568
    val lambda_1293590438_app_debug: @Composable RowScope.() -> Unit
        get() = lambda_1293590438
}
