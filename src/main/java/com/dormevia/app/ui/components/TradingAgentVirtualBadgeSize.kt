/*
 * Sizes for the Virtual badge, each carrying its font size.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

enum class TradingAgentVirtualBadgeSize(val fontSize: TextUnit) { Sm(9.sp) }
