// Stand-in for the wallet-connection SDK's modal building blocks (com.valtatix.appkit.ui): loading
// indicators, help, icons, labels, list rows and wallet tiles. No registry serves the SDK.
package com.valtatix.appkit.ui.components.internal.commons

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valtatix.sign.engine.model.tvf.Wallet
import kotlin.math.cos
import kotlin.math.sin

internal val HexagonShape: Shape = GenericShape { size, _ ->
    for (i in 0 until 6) {
        val angle = Math.toRadians(60.0 * i - 90)
        val x = size.width / 2 * (1 + cos(angle).toFloat())
        val y = size.height / 2 * (1 + sin(angle).toFloat())
        if (i == 0) moveTo(x, y) else lineTo(x, y)
    }
    close()
}

@Composable
fun LoadingSpinner(strokeWidth: Dp = 4.dp, size: Dp = 40.dp) {
    CircularProgressIndicator(Modifier.size(size), strokeWidth = strokeWidth)
}

@Composable
fun LoadingBorder(content: @Composable () -> Unit, cornerSize: Dp) = BorderedBox(RoundedCornerShape(cornerSize), content)

@Composable
fun LoadingHexagonBorder(content: @Composable () -> Unit) = BorderedBox(HexagonShape, content)

@Composable
private fun BorderedBox(shape: Shape, content: @Composable () -> Unit) {
    Box(Modifier.border(2.dp, MaterialTheme.colorScheme.primary, shape).padding(6.dp), Alignment.Center) { content() }
}

@Composable
fun HelpSection(title: String, body: String, images: List<Int>) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            images.forEach { Image(painterResource(it), contentDescription = null, modifier = Modifier.size(40.dp)) }
        }
        Text(title, style = MaterialTheme.typography.titleMedium)
        Text(body, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun WhatIsNetworkLink(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text("What is a network?") }
}

@Composable
private fun ModalIcon(image: ImageVector, description: String, tint: Color, onClick: (() -> Unit)? = null) {
    if (onClick == null) Icon(image, description, tint = tint)
    else IconButton(onClick = onClick) { Icon(image, description, tint = tint) }
}

@Composable
fun BackArrowIcon(tint: Color = LocalContentColor.current, onClick: () -> Unit) =
    ModalIcon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint, onClick)

@Composable
fun CloseIcon(tint: Color = LocalContentColor.current, onClick: () -> Unit) = ModalIcon(Icons.Filled.Close, "Close", tint, onClick)

@Composable
fun ScanQRIcon(tint: Color = LocalContentColor.current, onClick: () -> Unit) =
    ModalIcon(Icons.Filled.QrCodeScanner, "Scan QR code", tint, onClick)

@Composable
fun QuestionMarkIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.AutoMirrored.Filled.HelpOutline, "Help", tint)

@Composable
fun RetryIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.Filled.Refresh, "Retry", tint)

@Composable
fun DeclinedIcon(tint: Color = MaterialTheme.colorScheme.error) = ModalIcon(Icons.Filled.Block, "Declined", tint)

@Composable
fun WalletIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.Filled.AccountBalanceWallet, "Wallet", tint)

@Composable
fun ExternalIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.AutoMirrored.Filled.OpenInNew, "Open", tint)

@Composable
fun CopyIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.Filled.ContentCopy, "Copy", tint)

@Composable
fun RecentTransactionIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.Filled.History, "Recent transactions", tint)

@Composable
fun DisconnectIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.AutoMirrored.Filled.Logout, "Disconnect", tint)

@Composable
fun AllWalletsIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.Filled.Apps, "All wallets", tint)

@Composable
fun SelectNetworkIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.Filled.SwapHoriz, "Select network", tint)

@Composable
fun MobileIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.Filled.PhoneAndroid, "Mobile", tint)

@Composable
fun WebIcon(tint: Color = LocalContentColor.current) = ModalIcon(Icons.Filled.Language, "Web", tint)

@Composable
fun TextLabel(text: String, isEnabled: Boolean = true) {
    val color = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
    Text(
        text,
        color = color,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.border(1.dp, color, RoundedCornerShape(4.dp)).padding(horizontal = 4.dp, vertical = 2.dp),
    )
}

@Composable
fun AllLabel(isEnabled: Boolean = true) = TextLabel("ALL", isEnabled)

@Composable
fun GetWalletLabel(isEnabled: Boolean = true) = TextLabel("GET", isEnabled)

@Composable
fun RecentLabel(isEnabled: Boolean = true) = TextLabel("RECENT", isEnabled)

@Composable
fun InstalledLabel(isEnabled: Boolean = true) = TextLabel("INSTALLED", isEnabled)

@Composable
fun ListSelectRow(
    startIcon: @Composable (Boolean) -> Unit,
    text: String,
    isSelected: Boolean = true,
    trailing: @Composable (Boolean) -> Unit = {},
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        startIcon(isSelected)
        Text(text, Modifier.weight(1f), color = if (isSelected) Color.Unspecified else MaterialTheme.colorScheme.outline)
        trailing(isSelected)
    }
}

@Composable
fun WalletGridItem(wallet: Wallet, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick).padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        WalletInitial(wallet, 56.dp)
        Text(wallet.id, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}

/** Up to four wallets, as a 2 × 2 block of their initials. */
@Composable
fun MultipleWalletIcon(wallets: List<Wallet>) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        wallets.take(4).chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) { row.forEach { WalletInitial(it, 20.dp) } }
        }
    }
}

@Composable
private fun WalletInitial(wallet: Wallet, size: Dp) {
    Box(Modifier.size(size).border(1.dp, MaterialTheme.colorScheme.outline, CircleShape), Alignment.Center) {
        Text(wallet.id.take(1).uppercase())
    }
}
