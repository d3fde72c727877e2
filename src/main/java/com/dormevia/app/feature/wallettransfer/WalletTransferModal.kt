package com.dormevia.app.feature.wallettransfer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.dormevia.app.ui.theme.DashboardTheme

/**
 * Top-level vals are created once, so every caller gets the same lambda instance instead of a new
 * one each recomposition.
 */
private val closeIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        tint = Color(0xFF98A2B3)
    )
}

private val addressPlaceholderLambda: @Composable () -> Unit = {
    Text(
        text = "0x...",
        color = DashboardTheme.textMuted
    )
}

private val zeroLabelLambda: @Composable () -> Unit = {
    Text(
        text = "0",
        color = DashboardTheme.textMuted
    )
}

/**
 * Unlike the other placeholders, this one is centered.
 */
private val sixZerosLabelLambda: @Composable () -> Unit = {
    Text(
        text = "000000",
        color = DashboardTheme.textMuted,
        textAlign = TextAlign.Center
    )
}
