/*
 * Holds one composable lambda that draws the purchase sheet's tinted close icon. Because it is a
 * property of an object, it is created once and the same instance is reused by every caller.
 */
package com.dormevia.app.feature.payments

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsAgentSubscriptionPurchaseSheetKt {
  /** Close icon of the purchase sheet. */
  val closeIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Close, contentDescription = "Close", tint = Color(0xFF98A2B3))
  }
}
