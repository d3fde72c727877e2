/*
 * Holds fixed chart colors (two series colors, plus white at 60% and 20% opacity for axis labels
 * and split lines) and a placeholder maximum.
 */
package com.dormevia.app.ui.components

import androidx.compose.ui.graphics.Color

internal object ChartPalette {
    /** 지갑 — #6235d0 */
    val walletBar = Color(0xFF6235D0)

    /** 가상 — #7dffb3 */
    val virtualUsdt = Color(0xFF7DFFB3)

    val axisLabel = Color.White.copy(alpha = 0.6f)
    val splitLine = Color.White.copy(alpha = 0.2f)

    /** 차트 플레이스홀더 최대값 */
    const val placeholderMax = 500.0
}
