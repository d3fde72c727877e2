/*
 * Defines a shared composable lambda that draws a white close icon announced as "Cancel"; as a
 * top-level val it is built only once.
 */
package com.dormevia.app.feature.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val telegramCancelIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Cancel", tint = Color.White)
}
