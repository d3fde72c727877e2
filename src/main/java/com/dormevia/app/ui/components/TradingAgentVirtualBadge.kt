/*
 * Renders a small "Virtual" label on a rounded tinted background. Its font size comes from the
 * chosen TradingAgentVirtualBadgeSize and its colours from PcAgentPanelTheme.
 */
package com.dormevia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The "Virtual" tag beside a virtual-USDT amount or agent. */
@Composable
fun TradingAgentVirtualBadge(size: TradingAgentVirtualBadgeSize = TradingAgentVirtualBadgeSize.Sm, modifier: Modifier = Modifier) {
    // Modifier order matters here: clip, then background, then padding. This way the 4dp-rounded
    // fill also covers the padding around the text.
    Text(
        "Virtual",
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(PcAgentPanelTheme.virtualTagBackground)
            .padding(horizontal = 4.dp, vertical = 1.dp),
        color = PcAgentPanelTheme.virtualTag,
        fontSize = size.fontSize,
        fontWeight = FontWeight.SemiBold,
    )
}
